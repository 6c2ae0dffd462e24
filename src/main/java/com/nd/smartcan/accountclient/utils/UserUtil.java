/*
 * Sorts a user list in place, highest UserSortWeight score first, and returns the same list
 * object. It leaves the list untouched when it is null or empty, input_type is empty, or no weight
 * source is given.
 */
package com.nd.smartcan.accountclient.utils;

import android.text.TextUtils;

import com.nd.smartcan.accountclient.UserSortWeight;
import com.nd.smartcan.accountclient.core.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserUtil {

    private UserUtil() {
    }

    /**
     * 根据词云权重对联系人进行排序
     */
    public static List<User> sort(List<User> input, final String input_type, final String commons_key,
                                  final UserSortWeight userSortWeight) {
        // commons_key is not checked and is passed to sortWeight as is, even when null.
        if (input != null && !input.isEmpty() && !TextUtils.isEmpty(input_type) && userSortWeight != null) {
            Collections.sort(input, new Comparator<User>() {
                @Override
                public int compare(User user1, User user2) {
                    // user2 minus user1 orders by descending weight: weights 3 and 5 give 2, so
                    // the user scoring 5 comes first, and equal scores keep their original order.
                    return userSortWeight.sortWeight(user2, input_type, commons_key) -
                            userSortWeight.sortWeight(user1, input_type, commons_key);
                }
            });
        }

        return input;
    }

}
