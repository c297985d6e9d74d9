/*
 * Keeps the category list in a shared singleton that acts as a service callback. CallFinish
 * replaces the stored CategoryInfo rows with those mapped from the response's data array and hands
 * the new list to m_delegate. CallFailure or a null raw response reports an error string instead.
 * Callers set the public m_delegate before the response arrives.
 */
package com.cynoren.modellist;

import com.cynoren.app.R;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Utils;
import com.cynoren.modelmapper.ModelMapHelper;
import com.cynoren.models.CategoryInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryList implements ServiceHelper.ServiceHelperDelegate {
	private static volatile CategoryList _instance = null;
	public ModelDelegates.ModelDelegate<CategoryInfo> m_delegate = null;

	protected ArrayList<CategoryInfo> m_modelList = null;

	protected CategoryList() {
	}

	public static CategoryList Instance() {
		if (_instance == null) {
			synchronized (CategoryList.class) {
				_instance = new CategoryList();
			}
		}
		return _instance;
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		m_modelList = new ArrayList<CategoryInfo>();
		if (res.RawResponse != null) {
			try {
				ClearDB();
				// ClearDB sets m_modelList to null, so the list is created again before items are
				// added.
				m_modelList = new ArrayList<CategoryInfo>();

				JSONArray list = new JSONObject(res.RawResponse).getJSONArray("data");
				for (int i = 0; i < list.length(); i++) {
					JSONObject data = list.getJSONObject(i);
					if (data != null) {
						ModelMapHelper<CategoryInfo> mapper = new ModelMapHelper<CategoryInfo>();
						CategoryInfo info = mapper.getObject(CategoryInfo.class, data);
						if (info != null) {
							info.save();
							m_modelList.add(info);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The delegate is called even after an exception: a body that fails to parse gives an
			// empty list, and a failure mid-loop gives the items saved so far, with the old rows
			// already deleted.
			if (m_delegate != null) {
				m_delegate.ModelLoaded(m_modelList);
			}
		} else {
			if (m_delegate != null) {
				m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
			}
		}

	}

	@Override
	public void CallFailure(String ErrorMessage) {
		if (m_delegate != null) {
			m_delegate.ModelLoadFailedWithError(ErrorMessage);
		}
	}

	/**
	 * When the table is empty or the query fails, the previous in-memory list is kept.
	 */
	public void loadFromDB() {
		try {
			List<CategoryInfo> list = CynoRenApplication.Connection().findAll(CategoryInfo.class);
			if (list != null && list.size() > 0) {
				m_modelList = new ArrayList<CategoryInfo>(list);
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}
	/**
	 * Deletes every CategoryInfo row and drops the in-memory list; failures are only logged.
	 */
	public void ClearDB() {
		try {
			CynoRenApplication.Connection().delete(CategoryInfo.class);
			m_modelList = null;
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

}
