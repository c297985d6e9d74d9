/*
 * The chat list and the credit count live in ChatList.Instance(). Both loadMyData and sendChat
 * answer through this activity's ModelDelegate callbacks, which refill the list and show crerdit.
 * A question is sent only when it is non-empty and crerdit isn't 0; otherwise a warning or the
 * AskMeAllInApp offer appears. A product chosen in that offer is bought through
 * InAppBillingActivity, and a successful purchase reloads the chats. The Prices connection lives
 * from onCreate to onDestroy.
 */
package com.cynoren.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoren.common.Utils;
import com.cynoren.modellist.ChatList;
import com.cynoren.models.ChatInfo;
import com.cynoren.models.ModelDelegates;

import java.util.ArrayList;

/**
 * The user's paid questions with their answers, the question credits left and a box to send a new
 * question. With no credit left, AskMeAllInApp offers the two question products, bought through
 * InAppBillingActivity.
 */
public class AskMeActivity extends BaseActionBarActivity implements
		ModelDelegates.ModelDelegate<ChatInfo>, View.OnClickListener {

	/**
	 * Separate request codes let onActivityResult tell the offer dialog's answer from the purchase
	 * result.
	 */
	private static final int INAPP_DIALOG = 100;
	private static final int PURCHASE = 200;

	private ListView listView1;
	private EditText edtQuestion;
	private TextView txtSend, txtAvailableCredits;
	private ArrayList<ChatInfo> chats = new ArrayList<ChatInfo>();
	private ArrayAdapter<ChatInfo> adapter;
	/**
	 * True only between sendChat and its callback; it lets the next successful load clear the
	 * question box.
	 */
	private boolean sending = false;
	private InAppBillingActivity.Prices prices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ask_me);

		ShowActionBar();

		listView1 = (ListView) findViewById(R.id.listView1);
		edtQuestion = (EditText) findViewById(R.id.edtQuestion);
		txtSend = (TextView) findViewById(R.id.txtSend);
		txtAvailableCredits = (TextView) findViewById(R.id.txtAvailableCredits);

		adapter = new ArrayAdapter<ChatInfo>(this, R.layout.activity_chat_singlemessage, chats) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list supplies one and inflates the layout only
				// for new rows.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(
						R.layout.activity_chat_singlemessage, parent, false);
				ChatInfo info = getItem(position);
				((TextView) row.findViewById(R.id.txtQuestion)).setText(info.question);
				((TextView) row.findViewById(R.id.txtMessage)).setText(info.answer);
				((TextView) row.findViewById(R.id.txtDate)).setText(info.question_date);
				return row;
			}
		};
		listView1.setAdapter(adapter);

		txtSend.setOnClickListener(this);

		// Prices starts a query for both products; their prices arrive later, once the store
		// answers.
		prices = new InAppBillingActivity.Prices(this, getResources().getString(R.string.ask_me_question_product_id),
				getResources().getString(R.string.ask_me_question3_product_id));

		loadChats();

	}

	private void loadChats() {
		showProgress();
		ChatList.Instance().loadMyData(this);
	}

	@Override
	public void onClick(View v) {

		String question = edtQuestion.getText().toString().trim();

		if (question.length() == 0) {

			Toast.makeText(this, getResources().getString(R.string.askme_warning),
					Toast.LENGTH_LONG).show();

		} else if (ChatList.Instance().crerdit == 0) {

			// The typed question is kept while the offer opens. Each price extra is null if the
			// store hasn't answered yet.
			Intent in = new Intent(this, AskMeAllInApp.class);
			in.putExtra("normal", prices.get(getResources().getString(R.string.ask_me_question_product_id)));
			in.putExtra("monthly", prices.get(getResources().getString(R.string.ask_me_question3_product_id)));
			startActivityForResult(in, INAPP_DIALOG);

		} else {

			sending = true;
			showProgress();
			ChatList.Instance().sendChat(this, question);

		}

	}

	@Override
	public void ModelLoaded(ArrayList<ChatInfo> list) {

		hideProgress();

		// Only a load that follows a send clears the box, so the first load and a reload after a
		// purchase keep any typed text.
		if (sending) {
			sending = false;
			edtQuestion.setText("");
		}

		chats.clear();
		// A null list empties the screen instead of failing.
		if (list != null) {
			chats.addAll(list);
		}
		adapter.notifyDataSetChanged();

		txtAvailableCredits.setText(getResources().getString(
				R.string.txt_credits_available) + " " + ChatList.Instance().crerdit);

	}

	/**
	 * ChatList passes a token error up as the text "1002".
	 */
	@Override
	public void ModelLoadFailedWithError(String errormessage) {

		hideProgress();
		sending = false;

		if ("1002".equals(errormessage)) {
			// Token errors get the shared error dialog; every other failure text is shown as a
			// toast.
			Utils.showErrorDialog(this);
		} else {
			Toast.makeText(this, errormessage, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Buys one question (ask_me_question_product_id) or three (ask_me_question3_product_id).
	 */
	private void buyQuestions(int skuRes) {
		String sku = getResources().getString(skuRes);
		Intent in = new Intent(this, InAppBillingActivity.class);
		in.putExtra("sku", sku);
		in.putExtra("productId", sku);
		in.putExtra("section", "askme");
		// Type 1 makes InAppBillingActivity buy a one-time inapp item, which it consumes once paid
		// so the product can be bought again.
		in.putExtra("type", 1);
		startActivityForResult(in, PURCHASE);
	}

	/**
	 * AskMeAllInApp answers "inapp" 1 or 2 for its two products and 3 for cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled offer or a failed purchase leaves the screen unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == INAPP_DIALOG && data != null) {

			// A missing extra counts as 3, cancel, and buys nothing.
			int inapp = data.getIntExtra("inapp", 3);

			if (inapp == 1) {
				buyQuestions(R.string.ask_me_question_product_id);
			} else if (inapp == 2) {
				buyQuestions(R.string.ask_me_question3_product_id);
			}

		} else if (requestCode == PURCHASE) {

			// Reloading picks up the new crerdit and the list once the order is placed.
			loadChats();

		}

	}

	@Override
	protected void onDestroy() {
		// Releases the billing connection that Prices bound in onCreate.
		prices.unbind();
		super.onDestroy();
	}

}
