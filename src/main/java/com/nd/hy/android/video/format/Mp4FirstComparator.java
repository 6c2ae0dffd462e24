/*
 * Singleton comparator that lets Collections.sort use VideoGrouper.compareMp4First. The raw
 * Comparator casts both arguments to Video, so it is only usable on lists of Video.
 */
package com.nd.hy.android.video.format;

import com.nd.hy.android.video.core.model.Video;

import java.util.Comparator;

final class Mp4FirstComparator implements Comparator {

        private static final Mp4FirstComparator INSTANCE = new Mp4FirstComparator();

        private Mp4FirstComparator() {
        }

        public static Comparator getInstance() {
            return INSTANCE;
        }

        @Override
        public int compare(Object v1, Object v2) {
            return VideoGrouper.compareMp4First((Video) v1, (Video) v2);
        }

    }
