/*
 * Supplies the country list to one listener at a time. load delivers the stored rows at once when
 * there are any, and otherwise posts a request whose answer arrives in CallFinish or CallFailure.
 * CallFinish rebuilds the store from the answer's data array, saving each row as it is mapped, and
 * reports the result to m_delegate. Nothing is reported when m_delegate is null.
 */
package com.cynoren.modellist;

import com.cynoren.app.R;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;
import com.cynoren.common.Utils;
import com.cynoren.modelmapper.ModelMapHelper;
import com.cynoren.models.CountryInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared holder for the countries offered at registration: the stored rows, else the web API's
 * list, which then replaces the stored rows. Results go to m_delegate.
 */
public class CountryList implements ServiceHelper.ServiceHelperDelegate {
	private static volatile CountryList _instance = null;
	public ModelDelegates.ModelDelegate<CountryInfo> m_delegate = null;

	protected ArrayList<CountryInfo> m_modelList = null;

	protected CountryList() {
	}

	public static CountryList Instance() {
		if (_instance == null) {
			synchronized (CountryList.class) {
				_instance = new CountryList();
			}
		}
		return _instance;
	}

	public void load() {
		try {
			List<CountryInfo> list = CynoRenApplication.Connection().findAll(CountryInfo.class);
			if (list != null && list.size() > 0) {
				m_modelList = new ArrayList<CountryInfo>(list);
				if (m_delegate != null) {
					m_delegate.ModelLoaded(m_modelList);
				}
				return;
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}

		ServiceHelper helper = new ServiceHelper(Const.COUNTRY_LIST, ServiceHelper.RequestMethod.POST);
		helper.addParam("security_id", Const.SECURITY_ID_API);
		helper.call(this);
	}

	/**
	 * The stored rows are replaced only when the answer holds a data array.
	 */
	@Override
	public void CallFinish(ServiceResponse res) {
		m_modelList = new ArrayList<CountryInfo>();
		if (res.RawResponse != null) {
			try {
				JSONArray list = new JSONObject(res.RawResponse).getJSONArray("data");
				// The stored rows are deleted only after the data array was found. Each row is
				// then saved as soon as it is mapped, and a row the mapper cannot build is
				// skipped.
				CynoRenApplication.Connection().delete(CountryInfo.class);
				for (int i = 0; i < list.length(); i++) {
					ModelMapHelper<CountryInfo> mapper = new ModelMapHelper<CountryInfo>();
					CountryInfo info = mapper.getObject(CountryInfo.class, list.getJSONObject(i));
					if (info != null) {
						info.save();
						m_modelList.add(info);
					}
				}
			} catch (Exception e) {
				// A failure partway through is logged, and the rows saved until then are still
				// reported below as the loaded list.
				Utils.LogException(e);
			}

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
}
