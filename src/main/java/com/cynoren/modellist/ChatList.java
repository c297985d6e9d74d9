/*
 * Loads and sends chat questions for the stored user through POST calls to the user service,
 * keeping the parsed ChatInfo rows, the credit count and four prompt texts in a shared singleton.
 * loadMyData uses this object as the callback and sendChat uses an anonymous one. Both wipe the
 * ChatInfo table, save each mapped row stamped with the credit count and report to m_delegate.
 * Each call replaces m_delegate and callbacks read it when the response arrives, so a later
 * request redirects the results of an earlier pending one.
 */
package com.cynoren.modellist;

import com.cynoren.app.R;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.Utils;
import com.cynoren.modelmapper.ModelMapHelper;
import com.cynoren.models.ChatInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatList implements ServiceHelper.ServiceHelperDelegate {
	private static volatile ChatList _instance = null;
	public ModelDelegates.ModelDelegate<ChatInfo> m_delegate = null;

	protected ArrayList<ChatInfo> m_modelList = null;
	/**
	 * Credit count from the latest successful response, copied onto every saved ChatInfo.
	 */
	public int crerdit;
	/**
	 * Start empty and change only when a validate_questions response is parsed in CallFinish.
	 */
	public String question_spanish = "", question_english = "", other_question_spanish = "", other_question_english = "";

	protected ChatList() {
	}

	public static ChatList Instance() {
		if (_instance == null) {
			synchronized (ChatList.class) {
				_instance = new ChatList();
			}
		}
		return _instance;
	}

	/**
	 * Stores the delegate first so both the offline error below and the later callback reach it;
	 * requires stored user info, since its id and token are read directly.
	 */
	public void loadMyData(ModelDelegates.ModelDelegate<ChatInfo> delegate) {
		m_delegate = delegate;

		// Offline, the delegate gets the common_error string at once and no request is made.
		if (NetworkConnectivity.isConnected()) {
			ServiceHelper helper = new ServiceHelper(Const.USER_SERVICE, ServiceHelper.RequestMethod.POST);
			final UserInfo info = UserInfo.getUserInfo();

			helper.addParam("security_id", Const.SECURITY_ID_API);
			helper.addParam("user_id", info.id);
			helper.addParam("token", info.token);
			helper.addParam("function", "validate_questions");
			helper.addParam("device_os", Const.device_os);
			// The response comes back through this object's CallFinish or CallFailure.
			helper.call(ChatList.this);
		} else {
			m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
		}
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		if (res.RawResponse != null) {

			try {
				// The ChatInfo table is emptied before the body is examined, so a nonzero
				// error_code or a parse failure still leaves it empty.
				ClearDB();
				m_modelList = new ArrayList<ChatInfo>();

				JSONObject jobj = new JSONObject(res.RawResponse);
				if (jobj != null) {
					// optInt gives 0 when error_code is absent, so such a body counts as success.
					// For example, error_code 0 with data holding credits_questions 3 and two
					// questions_record entries saves two ChatInfo rows, each with
					// credits_questions 3, and passes both to the delegate.
					int error_code = jobj.optInt("error_code");
					if (error_code == 0) {
						JSONObject data_obj = jobj.optJSONObject("data");
						// If data is missing, no delegate method is called for this response.
						if (data_obj != null) {
							crerdit = data_obj.optInt("credits_questions");

							question_spanish = data_obj.optString("question_spanish");
							question_english = data_obj.optString("question_english");
							other_question_spanish = data_obj.optString("other_question_spanish");
							other_question_english = data_obj.optString("other_question_english");

							JSONArray question_array = data_obj.optJSONArray("questions_record");
							if (question_array != null && question_array.length() > 0) {
								for (int i = 0; i < question_array.length(); i++) {

									JSONObject ques_obj = question_array.getJSONObject(i);

									if (ques_obj != null) {
										ModelMapHelper<ChatInfo> mapper = new ModelMapHelper<ChatInfo>();
										ChatInfo info = mapper.getObject(ChatInfo.class, ques_obj);
										if (info != null) {

											// Overwrites whatever the mapper set with the
											// response-wide credit count.
											info.credits_questions = crerdit;
											info.save();
											m_modelList.add(info);
										}
									}
								}

								if (m_delegate != null) {
									m_delegate.ModelLoaded(m_modelList);
								}
							} else {
								if (m_delegate != null) {
									// A missing or empty questions_record array is reported as a
									// successful load with a null list, not as an error.
									m_delegate.ModelLoaded(null);
								}
							}
						}
					} else if (error_code == 1002) {
						// Code 1002 is passed on as the literal text 1002, while every other
						// nonzero code sends common_error.
						m_delegate.ModelLoadFailedWithError("1002");
					} else {
						m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
					}
				} else {
					m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
				}
			} catch (Exception e) {
				// Parse errors, including a non-JSON body, report common_error; rows saved before
				// the failure stay in the table.
				e.printStackTrace();
				m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
			}
		} else {
			m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
		}
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		if (m_delegate != null) {
			m_delegate.ModelLoadFailedWithError(ErrorMessage);
		}
	}

	/**
	 * Deletes every ChatInfo row and drops the in-memory list; failures are only logged.
	 */
	public void ClearDB() {
		try {
			CynoRenApplication.Connection().delete(ChatInfo.class);
			m_modelList = null;
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * Sends the question with function use_credit_questions. The response is handled like
	 * loadMyData's, except that the prompt texts are not updated.
	 */
	public void sendChat(ModelDelegates.ModelDelegate<ChatInfo> delegate, String question) {
		m_delegate = delegate;
		if (NetworkConnectivity.isConnected()) {
			ServiceHelper helper = new ServiceHelper(Const.USER_SERVICE, ServiceHelper.RequestMethod.POST);
			final UserInfo info = UserInfo.getUserInfo();

			helper.addParam("security_id", Const.SECURITY_ID_API);
			helper.addParam("user_id", info.id);
			helper.addParam("token", info.token);
			helper.addParam("function", "use_credit_questions");
			helper.addParam("device_os", Const.device_os);
			helper.addParam("question", question);
			// An anonymous callback handles this response, so it does not pass through
			// ChatList.CallFinish.
			helper.call(new ServiceHelper.ServiceHelperDelegate() {

				@Override
				public void CallFinish(ServiceResponse res) {

					if (res.RawResponse != null) {

						try {
							ClearDB();
							m_modelList = new ArrayList<ChatInfo>();

							JSONObject jobj = new JSONObject(res.RawResponse);
							if (jobj != null) {
								int error_code = jobj.optInt("error_code");
								if (error_code == 0) {
									JSONObject data_obj = jobj.optJSONObject("data");
									if (data_obj != null) {
										// Updates the shared crerdit field, so the new count is
										// visible through the singleton after sending.
										crerdit = data_obj.optInt("credits_questions");

										JSONArray question_array = data_obj.optJSONArray("questions_record");
										if (question_array != null && question_array.length() > 0) {
											for (int i = 0; i < question_array.length(); i++) {

												JSONObject ques_obj = question_array.getJSONObject(i);

												if (ques_obj != null) {
													ModelMapHelper<ChatInfo> mapper = new ModelMapHelper<ChatInfo>();
													ChatInfo info = mapper.getObject(ChatInfo.class, ques_obj);
													if (info != null) {
														info.credits_questions = crerdit;
														info.save();
														m_modelList.add(info);
													}
												}
											}

											if (m_delegate != null) {
												m_delegate.ModelLoaded(m_modelList);
											}
										} else {
											if (m_delegate != null) {
												m_delegate.ModelLoaded(null);
											}
										}
									}
								} else if (error_code == 1002) {
									// Same handling as in CallFinish: 1002 is forwarded as literal
									// text, other codes as common_error.
									m_delegate.ModelLoadFailedWithError("1002");
								} else {
									m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
						}
					} else {
						m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
					}
				}

				@Override
				public void CallFailure(String ErrorMessage) {
					if (m_delegate != null) {
						m_delegate.ModelLoadFailedWithError(ErrorMessage);
					}
				}
			});
		} else {
			// Offline, the question is not sent and the delegate gets common_error immediately.
			m_delegate.ModelLoadFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
		}

	}
}
