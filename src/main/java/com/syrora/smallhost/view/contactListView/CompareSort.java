package com.syrora.smallhost.view.contactListView;

import java.util.Comparator;

/**
 * Sorts users by sort key: "@" first, then keys made of letters, then everything else.
 */
public class CompareSort implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		User contact1 = (User) object1;
		User contact2 = (User) object2;
		return compareUsers(contact1, contact2);
	}

	/**
	 * Both sort keys must be non-null, or the equals calls throw.
	 */
	public int compareUsers(User user1, User user2) {
		int flag = 0;
		String one = "@";
		// "@" goes before every other key. When both keys are "@", they are ranked equal.
		if(user1.getSortKey().equals(one) || user2.getSortKey().equals(one)) {
			if(user1.getSortKey().equals(one)) {
				flag = user2.getSortKey().equals(one) ? 0 : -1;
			} else {
				flag = 1;
			}
		} else {
			// Letter-only keys go before any other keys and are ordered by String.compareTo among
			// themselves. That comparison is case-sensitive. When user1's key is not letters,
			// the result is 1, or 0 if user2's key is not letters either.
			if(user1.getSortKey().matches("[A-Za-z]+")) {
				if(user2.getSortKey().matches("[A-Za-z]+")) {
					flag = user1.getSortKey().compareTo(user2.getSortKey());
				} else {
					flag = -1;
				}
			} else {
				flag = user2.getSortKey().matches("[A-Za-z]+") ? 1 : 0;
			}
		}
		return flag;
	}
}
