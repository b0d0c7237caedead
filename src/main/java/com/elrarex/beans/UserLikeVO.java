/*
 * A read-only favourites list, with the element type that CollectAdapter.add accepts.
 */
package com.elrarex.beans;

import java.util.List;

/**
 * The UserAction/favourites list answer.
 */
public class UserLikeVO {
	private List<UserLikeSingleVO> _userLikeSingleVO;

	public List<UserLikeSingleVO> get_userLikeSingleVO() {
		return _userLikeSingleVO;
	}
}
