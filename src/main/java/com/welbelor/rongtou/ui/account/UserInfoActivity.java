/*
 * Shows the cached profile from WSDApplication.userInfo and lets the user edit age, education,
 * school and monthly income. The title bar's right button toggles isEditMode. The first tap
 * enables those views and focuses age with the soft keyboard; the second disables them and calls
 * update. update sends a "#"-joined request that mixes the four edited values with the other
 * profile fields, taken unchanged from the cached UserInfo. On success, getUserInfo fetches the
 * profile again and hands it to WSDApplication.setUserInfo.
 */
package com.welbelor.rongtou.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.model.UserInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

public class UserInfoActivity extends BaseActivity {

    /**
     * Flipped by each right-title tap. It drives both the button label and which views are
     * enabled.
     */
    boolean isEditMode = false;

    EditText nameView, identifyView, phoneView, ageView, schoolView;

    TextView educationView, earnView, sexView, homeView;

    /**
     * incomeItems are the labels shown in the dialog; incomeItemsCode holds, at the same index,
     * the value written to earnView and later sent. Both arrays must keep the same length and
     * order; for example, picking index 1 writes "5000-10000".
     */
    final CharSequence[] incomeItems = {"小于5000", "大于5000小于10000", "大于10000"};
    final CharSequence[] incomeItemsCode = {"5000", "5000-10000", "10000"};

    /**
     * Education labels are written to the view and sent exactly as shown, with no separate code
     * array.
     */
    final CharSequence[] eduItems = {"博士", "硕士", "本科", "大专", "其它"};
    /**
     * Holds the most recently created dialog so the item listeners can dismiss it. Each income or
     * education tap replaces it.
     */
    AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        //  姓名
        nameView = (EditText) findViewById(R.id.activity_user_info_name);
        //  身份证号码
        identifyView = (EditText) findViewById(R.id.activity_user_info_identify);
        //  手机号码
        phoneView = (EditText) findViewById(R.id.activity_user_info_phone);
        //  年龄
        ageView = (EditText) findViewById(R.id.activity_user_info_age);
        //  学历
        educationView = (TextView) findViewById(R.id.activity_user_info_education);
        //  毕业院校
        schoolView = (EditText) findViewById(R.id.activity_user_info_school);
        //  月收入
        earnView = (TextView) findViewById(R.id.activity_user_info_earn);
        //  性别
        sexView = (TextView) findViewById(R.id.activity_user_info_sex);
        //  住址
        homeView = (TextView) findViewById(R.id.activity_user_info_home);

        // Only income and education open pickers; sex and home get no listener here.
        earnView.setOnClickListener(this);
        educationView.setOnClickListener(this);

        UserInfo userInfo = WSDApplication.userInfo;
        if (userInfo != null) {
            nameView.setText(userInfo.USER_NAME);
            identifyView.setText(userInfo.USER_ID_NUMBER);
            phoneView.setText(userInfo.BASE_MOBILE_PHONE);
            // Concatenating with "" turns USER_AGE into text whatever its type.
            ageView.setText(userInfo.USER_AGE + "");
            educationView.setText(userInfo.OTHER_EDUCATION);
            schoolView.setText(userInfo.OTHER_COLLEGES);
            earnView.setText(userInfo.OTHER_MONTH_INCOME);
            sexView.setText(userInfo.USER_GENDER);
            homeView.setText(userInfo.USER_ADDRESS);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("个人基本信息");
        setTitleBarRightText("编辑");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
        switch (v.getId()) {
            case R.id.activity_user_info_earn: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择月收入");
                // The dialog always opens with the first item checked, whatever the current value.
                // A tap writes the chosen code and closes the dialog at once.
                builder.setSingleChoiceItems(incomeItems, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        earnView.setText(incomeItemsCode[item]);
                        alert.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
                break;
            }

            case R.id.activity_user_info_education: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择教育程度");
                builder.setSingleChoiceItems(eduItems, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        educationView.setText(eduItems[item]);
                        alert.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
                break;
            }
        }
    }

    @Override
    protected void onEventTitleBarRightClick(View v) {
        super.onEventTitleBarRightClick(v);
        // Entering edit mode only changes the label. Leaving it changes the label and then saves,
        // so update reads the values as they are at the second tap.
        if (!isEditMode) {
            setTitleBarRightText("保存");
            isEditMode = true;
        } else {
            setTitleBarRightText("编辑");
            isEditMode = false;
            //  从控件中获取新的数据，并上传到服务器，没有错误则更新用户信息
            update();
        }

        // Enabled state is set after the toggle, so the views follow the new mode. Name, identity,
        // phone, sex and home are never enabled here.
        ageView.setEnabled(isEditMode);

        if (isEditMode) {
            // Focus and the keyboard are requested only on entering edit mode. SHOW_IMPLICIT lets
            // the system decline to show the keyboard.
            ageView.setFocusable(true);
            ageView.requestFocus();

            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(ageView, InputMethodManager.SHOW_IMPLICIT);
        }

        educationView.setEnabled(isEditMode);
        schoolView.setEnabled(isEditMode);
        earnView.setEnabled(isEditMode);
    }

    private void update() {
        // Both are required: the session supplies the leading credentials, and the cached profile
        // supplies the fields this screen does not edit.
        SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
        UserInfo userInfo = WSDApplication.userInfo;
        if (session == null || userInfo == null) {
            UIUtil.showToast(mContext, "请重新登录");
            return;
        }

        String ageText = ageView.getText().toString().trim();
        String eduText = educationView.getText().toString().trim();
        String schoolText = schoolView.getText().toString().trim();
        String earnText = earnView.getText().toString().trim();

        // Sixteen values follow the prefix, joined by "#". Only age, education and school
        // (positions 4 to 6) and income (position 15) come from the views; the rest come from the
        // session and the cached profile.
        String requestContent = "11013" +
                session.account + "#" + session.password + "#" + userInfo.USER_GENDER + "#" + ageText +
                "#" + eduText + "#" + schoolText + "#" + userInfo.OTHER_MARRIAGE + "#" + userInfo.OTHER_WORK +
                "#" + userInfo.OTHER_COMPANY + "#" + userInfo.OTHER_COMPANY_ADDR + "#" + userInfo.OTHER_COMPANY_PHONE +
                "#" + userInfo.OTHER_QQ_NUMBER + "#" + userInfo.OTHER_CHILDREN + "#" + userInfo.OTHER_HOUSE +
                "#" + earnText + "#" + userInfo.OTHER_VEHICLE;
        mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {
            @Override
            public void onSuccess(Object object) {
                UIUtil.showToast(mContext, "保存成功, 正在更新用户资料...");
                // The cached profile is replaced only when the refetch succeeds. A failed save
                // leaves it as it was.
                getUserInfo();
            }

            @Override
            public void onFail(Object object) {
            }
        });
    }

    private void getUserInfo() {
        SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
        // Without a stored session, nothing is fetched and no message is shown.
        if (session != null) {
            String accountText = session.account;
            String passwordText = session.password;

            String requestContent = "11000" + accountText + "#" + passwordText;
            // A new NetworkClient is used here instead of mNetworkClient. The reply string is
            // passed straight to WSDApplication.setUserInfo.
            NetworkClient networkClient = new NetworkClient(mContext);
            networkClient.doRequestData(requestContent, new NetworkClient.Response() {
                @Override
                public void onSuccess(Object object) {
                    UIUtil.i("UserInfoActivity", "成功获取用户信息==>" + object);

                    WSDApplication.setUserInfo((String) object);
                }

                @Override
                public void onFail(Object object) {
                }
            });
        }
    }
}
