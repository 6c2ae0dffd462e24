/*
 * Contract for saving, loading and deleting the locally stored logged-in user.
 */
package com.nd.uc.authentication.account;

import com.nd.uc.authentication.CurrentUser;

public interface  CurrentUserDao2 {
	void saveCurrentUser(CurrentUser user);
	CurrentUser getCurrentUser();
	void deleteUser(long userId);
}
