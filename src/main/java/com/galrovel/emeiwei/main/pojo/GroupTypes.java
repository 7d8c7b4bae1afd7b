/*
 * Result holding a list of GroupType entries under the name dictionaryList, plus the result fields
 * inherited from BaseResult.
 */
package com.galrovel.emeiwei.main.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

import java.util.List;

public class GroupTypes extends BaseResult {

	private List<GroupType> dictionaryList;

	public List<GroupType> getDictionaryList() {
		return dictionaryList;
	}

	public void setDictionaryList(List<GroupType> dictionaryList) {
		this.dictionaryList = dictionaryList;
	}

}
