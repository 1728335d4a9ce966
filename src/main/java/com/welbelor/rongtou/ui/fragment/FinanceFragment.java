/*
 * Shows a financing application form to a logged-in user and submits it as one request string.
 * onCreateView inflates the layout only once and keeps the view and its widgets in fields for
 * later calls. Each onResume checks the global session and user info: it shows either a login
 * panel or the form, with name and phone filled in. The apply button runs the login check and then
 * financing(). That method validates the fields in order, re-reads the stored session, checks
 * identity binding and sends the request through the host activity's network client.
 */
package com.welbelor.rongtou.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.model.UserInfo;
import com.welbelor.rongtou.ui.LoginActivity;
import com.welbelor.rongtou.ui.account.FinancingManagerActivity;
import com.welbelor.rongtou.ui.account.ValidateIdentifyActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

/**
 * 融资界面
 * 
 */
public class FinanceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * mViewFragment keeps the inflated tree across onCreateView calls, so the widget fields and
     * listeners set on first inflation stay valid.
     */
    private View mViewFragment, login, loginView, financeView;

    TextView nameEditText, phoneEditText;
    EditText titleEditText, moneyEditText, dateEditText, rateEditText, purposeEditText;
    Spinner typeSpinner, repaymentSpinner;
    AlertDialog alertDialog;

    /**
     * Code arrays parallel to the spinners: financing() indexes them by the selected position, so
     * each array needs an entry for every spinner item, in the same order.
     */
    String typeArrays[], repaymentArrays[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The code arrays are re-read on every onCreateView, even when the cached view is returned
        // below.
        typeArrays = mBaseActivity.getResources().getStringArray(R.array.finance_type_code);
        repaymentArrays = mBaseActivity.getResources().getStringArray(R.array.finance_repayment_code);

        // Inflation and widget lookup happen only the first time; later calls return the same
        // cached view with its listeners already attached.
        if (mViewFragment == null) {
            mViewFragment = inflater.inflate(R.layout.fragment_finance, container, false);
            financeView = mViewFragment.findViewById(R.id.fragment_finance_financeView);
            loginView = mViewFragment.findViewById(R.id.fragment_finance_loginView);
            login = mViewFragment.findViewById(R.id.fragment_finance_login);
            login.setOnClickListener(this);

            nameEditText = (TextView) mViewFragment.findViewById(R.id.fragment_finance_name);
            phoneEditText = (TextView) mViewFragment.findViewById(R.id.fragment_finance_phone);
            typeSpinner = (Spinner) mViewFragment.findViewById(R.id.fragment_finance_type);
            titleEditText = (EditText) mViewFragment.findViewById(R.id.fragment_finance_title);
            moneyEditText = (EditText) mViewFragment.findViewById(R.id.fragment_finance_money);
            dateEditText = (EditText) mViewFragment.findViewById(R.id.fragment_finance_date);
            rateEditText = (EditText) mViewFragment.findViewById(R.id.fragment_finance_rate);
            repaymentSpinner = (Spinner) mViewFragment.findViewById(R.id.fragment_finance_repayment);
            purposeEditText = (EditText) mViewFragment.findViewById(R.id.fragment_finance_purpose);

            // Both the login button and the apply button route to this fragment's onClick.
            mViewFragment.findViewById(R.id.fragment_finance_apply).setOnClickListener(this);
        }
        return mViewFragment;
    }

    /**
     * onResume runs each time the fragment comes back to the front, for example after
     * LoginActivity closes, so the form appears once login has set the global session and user
     * info.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        SessionInfo sessionInfo=WSDApplication.sessionInfo;
        // Both the session and the user info must be present; if either is missing, only the login
        // panel is shown.
        if (sessionInfo==null || WSDApplication.userInfo==null) {
            loginView.setVisibility(View.VISIBLE);
            financeView.setVisibility(View.GONE);
        }else {
            loginView.setVisibility(View.GONE);
            financeView.setVisibility(View.VISIBLE);
            nameEditText.setText(WSDApplication.userInfo.USER_NAME);
            phoneEditText.setText(WSDApplication.userInfo.BASE_MOBILE_PHONE);
        }
    }

    /**
     * The built dialog is stored in alertDialog so the positive button's listener can dismiss it
     * after starting LoginActivity.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("登录后才能进行投资");
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_finance_apply) {
            // When NetworkClient reports that a login is needed, it sends the user to the login
            // page and the form is not submitted.
            if (NetworkClient.isLoginRequired()) {
                NetworkClient.toLoginPager(getActivity());
            } else {
                financing();
            }
        } else if (id == R.id.fragment_finance_login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    private void financing() {
        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String type = typeArrays[typeSpinner.getSelectedItemPosition()];
        String title = titleEditText.getText().toString().trim();
        String money = moneyEditText.getText().toString().trim();
        String date = dateEditText.getText().toString().trim();
        String rate = rateEditText.getText().toString().trim();
        String repayment = repaymentArrays[repaymentSpinner.getSelectedItemPosition()];
        String purpose = purposeEditText.getText().toString().trim();

        // Checks run top to bottom. The first empty or unselected field shows a toast and ends the
        // method, so nothing is sent until every field passes.
        if (TextUtils.isEmpty(name)) {
            UIUtil.showToast(getActivity(), "名字不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            UIUtil.showToast(getActivity(), "电话不能为空");
        } else if (TextUtils.isEmpty(type) || (!TextUtils.isEmpty(type) && "-1".equals(type))) {
            UIUtil.showToast(getActivity(), "请选择融资标类型");
        } else if (TextUtils.isEmpty(title)) {
            UIUtil.showToast(getActivity(), "融资标题不能为空");
        } else if (TextUtils.isEmpty(money)) {
            UIUtil.showToast(getActivity(), "融资金额不能为空");
        } else if (TextUtils.isEmpty(date)) {
            UIUtil.showToast(getActivity(), "融资期限不能为空");
        } else if (TextUtils.isEmpty(rate)) {
            UIUtil.showToast(getActivity(), "年利率不能为空");
        } else if (TextUtils.isEmpty(repayment) || (!TextUtils.isEmpty(repayment) && "-1".equals(repayment))) {
            UIUtil.showToast(getActivity(), "请选择还款方式");
        } else if (TextUtils.isEmpty(purpose)) {
            UIUtil.showToast(getActivity(), "融资用途不能为空");
        } else {
            // The session is read again from DBHelper storage rather than from WSDApplication; a
            // null result asks the user to log in again and stops.
            SessionInfo sessionInfo = DBHelper.getInstance(getActivity()).getSessionInfo();
            if (sessionInfo == null) {
                UIUtil.showToast(getActivity(), "用户失效，请重新登录");
                return;
            }
            
            UserInfo info=WSDApplication.userInfo;
            // && binds tighter than ||, so the request is blocked when info is null, or when
            // BASETYPE is "个人" and the ID number is empty or the text "null", or the name is
            // empty. Any other BASETYPE passes without these checks.
            if (info == null || "个人".equals(info.BASETYPE) && (TextUtils.isEmpty(info.USER_ID_NUMBER)
                    || "null".equals(info.USER_ID_NUMBER)
                    || TextUtils.isEmpty(info.USER_NAME))) {
                UIUtil.showToast(getActivity(),"您未绑定身份证, 请绑定身份证");
                Intent intent = new Intent(mBaseActivity, ValidateIdentifyActivity.class);
                startActivity(intent);
            }else{
                // The "20002" prefix is joined directly to the account, and the other fields
                // follow separated by '#'. Example: account "u1", password "pw", type "2", title
                // "T" gives "20002u1#pw#2#T#" followed by money, date, rate, repayment and
                // purpose.
                String requestContent = "20002" + sessionInfo.account + "#" + sessionInfo.password + "#" + type + "#" + title + "#" + money + "#" + date + "#" + rate + "#" + repayment + "#" + purpose;
                mBaseActivity.mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {

                    @Override
                    public void onSuccess(Object result) {
                        // On success every text field is cleared, but the spinners keep their
                        // selections; then FinancingManagerActivity is opened.
                        UIUtil.showToast(getActivity(), "恭喜您申请融资成功！");
                        nameEditText.setText(null);
                        phoneEditText.setText(null);
                        titleEditText.setText(null);
                        moneyEditText.setText(null);
                        dateEditText.setText(null);
                        rateEditText.setText(null);
                        purposeEditText.setText(null);
                        startActivity(new Intent(getActivity(), FinancingManagerActivity.class));
                    }

                    @Override
                    public void onFail(Object errorMsg) {
                    }
                });
            }
        }
    }
    
}
