/*
 * Singleton comparator that lets Collections.sort use VideoGrouper.compareF4vFirst. The raw
 * Comparator casts both arguments to Video, so it is only usable on lists of Video.
 */
package com.nd.hy.android.video.format;

import com.nd.hy.android.video.core.model.Video;

import java.util.Comparator;

final class F4vFirstComparator implements Comparator {

        private static final F4vFirstComparator INSTANCE = new F4vFirstComparator();

        private F4vFirstComparator() {
        }

        public static Comparator getInstance() {
            return INSTANCE;
        }

        @Override
        public int compare(Object v1, Object v2) {
            return VideoGrouper.compareF4vFirst((Video) v1, (Video) v2);
        }

    }
