/*
 * Shows repayment records in a list, filtered by a two-button radio group. Each change of the
 * checked button sets status and sends a request built from the saved session. The reply's
 * REPAYMENT_DATA_SET replaces the contents of financeInfoList. The adapter is created on the first
 * successful reply and bound to that same list object, so later replies only need
 * notifyDataSetChanged. The radioGroup.check call at the end of onCreate runs the listener once to
 * load the first list.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.ui.InvestDetailActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

// 还款记录
public class RepaymentActivity extends BaseActivity {

    RadioGroup radioGroup;
    ListView listView;

    // 还款状态
    String status = "1";

    /**
     * This one list object is shared with the adapter and filled in place, so the adapter's
     * reference stays valid.
     */
    List<FinanceInfo> financeInfoList = new ArrayList<FinanceInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repayment);

        listView = (ListView) findViewById(R.id.activity_repayment_listView);

        radioGroup = (RadioGroup) findViewById(R.id.activity_repayment_radioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id selects "3", including -1 when the group is cleared.
                if (checkedId == R.id.activity_repayment_repaymented) {
                    // 已还款
                    status = "1";
                } else {
                    // 未还款
                    status = "3";
                }

                // 获取用户信息
                SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
                // "0" and "100" are fixed fields that sit between the credentials and the status.
                String content = "20006" + sessionInfo.account + "#" + sessionInfo.password + "#0#100#"+status;
                mNetworkClient.doRequestData(content, new NetworkClient.Response() {
                    @Override
                    public void onSuccess(Object object) {
                        Gson gson = new Gson();
                        FinanceInfo financeInfo = gson.fromJson((String) object, FinanceInfo.class);
                        if (financeInfo != null) {
                            // Clearing before addAll keeps rows from the previous filter from
                            // mixing with the new ones.
                            financeInfoList.clear();
                            financeInfoList.addAll(financeInfo.REPAYMENT_DATA_SET);
                            // The adapter is built only once, on the first successful reply.
                            if (adapter == null) {
                                adapter = new RepaymentAdapter(financeInfoList);
                                listView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(Object object) {

                    }
                });
            }
        });
        // The listener is registered before this call, so the change this call makes triggers the
        // first load.
        radioGroup.check(R.id.activity_repayment_repaymented);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("还款记录");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
    }

    /**
     * Binds FinanceInfo rows to item_repayment views; onClick reads a FinanceInfo from the clicked
     * view's tag and opens InvestDetailActivity with it.
     */
    class RepaymentAdapter extends BaseAdapter implements View.OnClickListener {

        List<FinanceInfo> list;

        public RepaymentAdapter(List<FinanceInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            // New rows are inflated once and their nine TextViews are looked up and kept in a
            // Holder stored as the tag; recycled rows reuse that Holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_repayment, null);

                holder = new Holder();
                convertView.setTag(holder);

                holder.title = (TextView) convertView.findViewById(R.id.item_repayment_title);
                holder.status = (TextView) convertView.findViewById(R.id.item_repayment_status);

                holder.myyhkje = (TextView) convertView.findViewById(R.id.item_repayment_myyhkje);
                holder.myyhklx = (TextView) convertView.findViewById(R.id.item_repayment_myyhklx);
                holder.myyhkbj = (TextView) convertView.findViewById(R.id.item_repayment_myyhkbj);

                holder.yhkzje = (TextView) convertView.findViewById(R.id.item_repayment_yhkzje);
                holder.whkzje = (TextView) convertView.findViewById(R.id.item_repayment_whkzje);

                holder.sjhksj = (TextView) convertView.findViewById(R.id.item_repayment_sjhksj);
                holder.yhksj = (TextView) convertView.findViewById(R.id.item_repayment_yhksj);
            } else {
                holder = (Holder) convertView.getTag();
            }

            FinanceInfo financeInfo = list.get(position);

            holder.title.setText(financeInfo.REPAYMENT_NUMBER);
            String statusStr = financeInfo.STATE;
            // STATE codes "0" to "3" map to labels, and any other value is shown as it is.
            if("0".equals(statusStr)){
                statusStr = "待还";
            }else if("1".equals(statusStr)){
                statusStr = "已还";
            }else if("2".equals(statusStr)){
                statusStr = "逾期";
            }else if("3".equals(statusStr)){
                statusStr = "未还";
            }
            holder.status.setText(statusStr);

            holder.myyhkje.setText(MathHelper.math2point(financeInfo.REPAY_MONEY)+"元");
            holder.myyhklx.setText(MathHelper.math2point(financeInfo.REPAYMENT_INTEREST)+"元");
            // The principal uses a different MathHelper formatter from the other amounts; all of
            // them get the yuan suffix.
            holder.myyhkbj.setText(MathHelper.math0point(financeInfo.REPAYMENT_PRINCIPAL)+"元");

            holder.yhkzje.setText(MathHelper.math2point(financeInfo.REPAYMENT_AMOUNT)+"元");
            holder.whkzje.setText(MathHelper.math2point(financeInfo.REPAYMENT_MONEY)+"元");

            holder.sjhksj.setText(financeInfo.REAL_REPAYMENT_DATE);
            holder.yhksj.setText(financeInfo.REPAYMENT_DATE);

            return convertView;
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.item_home_recommend_apply) {// 申请
                FinanceInfo financeInfo = (FinanceInfo) v.getTag();
                Intent intent = new Intent(mContext, InvestDetailActivity.class);
                intent.putExtra("financeInfo", financeInfo);
                startActivity(intent);
            }
        }
    }

    class Holder {
        TextView title;
        TextView status;

        TextView myyhkje;
        TextView myyhklx;
        TextView myyhkbj;

        TextView yhkzje;
        TextView whkzje;

        TextView sjhksj;
        TextView yhksj;
    }

    /**
     * Stays null until the first successful reply.
     */
    RepaymentAdapter adapter;
}
