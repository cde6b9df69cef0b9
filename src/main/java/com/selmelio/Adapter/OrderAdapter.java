/*
 * Binds each Order to a recycled list row and turns the row's action button into a command that
 * depends on the order's state: pay, show the redemption code, rate, or request a refund. getView
 * reuses the ViewHolder stored in a recycled row's tag, so every bind must reset anything an
 * earlier order changed, such as button alpha and click listeners. The refund path asks for
 * confirmation and posts the user id and order number through the app's Volley queue. On a success
 * reply it moves the order to state "4" and redraws the list. The dishes button works only for
 * orders whose type is "1".
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Activity.CodeInfoActivity;
import com.selmelio.Activity.OrderInfoDishesActivity;
import com.selmelio.Activity.PayActivity;
import com.selmelio.Activity.ToPingjiaActivity;
import com.selmelio.App;
import com.selmelio.Model.Order;
import com.selmelio.Model.User;
import com.selmelio.R;
import com.selmelio.Util.MMAlert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends ArrayAdapter<Order> {

    /**
     * Layout id from the caller; the lookups in getView expect this layout to contain all nine ids
     * the ViewHolder reads.
     */
    private int resourceId;

    public OrderAdapter(Context context, int resources,List<Order> objects){
        super(context,resources,objects);
        resourceId = resources;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final because the click listeners below run later and must act on this exact
        // Order, not on whatever the position maps to at click time.
        final Order order = getItem(position);

        View view;
        final ViewHolder viewHolder;
        // A null convertView means no row is offered for reuse, so the layout is inflated and its
        // child views are found once and cached in the tag. Otherwise the cached holder is reused,
        // which is why every view below is rebound on each call.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.orderPic = (SimpleDraweeView) view.findViewById(R.id.order_pic);
            viewHolder.name = (TextView) view.findViewById(R.id.order_title);
            viewHolder.youxiaoqiTx = (TextView) view.findViewById(R.id.youxiaoqi_order);
            viewHolder.numTxt = (TextView) view.findViewById(R.id.num_order);
            viewHolder.orderNumberTxt = (TextView) view.findViewById(R.id.order_number);
            viewHolder.sumPriceTxt = (TextView) view.findViewById(R.id.sumprice_order);
            viewHolder.orderStatTxt = (TextView) view.findViewById(R.id.order_state_txt);
            viewHolder.orderActionBtn = (Button) view.findViewById(R.id.order_actionBtn);
            viewHolder.dishesBtn = (Button) view.findViewById(R.id.dieshe_order);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.name.setText(order.getName());
        viewHolder.youxiaoqiTx.setText("有效期至："+order.getYouxiaoqi());
        viewHolder.numTxt.setText("数量："+order.getNum()+"份");
        viewHolder.sumPriceTxt.setText("总价："+order.getSumPrice()+"元");
        viewHolder.orderNumberTxt.setText("订单编号："+order.getOrderNumber());
        Uri uri = Uri.parse(order.getPic());
        viewHolder.orderPic.setImageURI(uri);
        // Restore full opacity first, because states "4" and "5" fade the button to alpha 0 and a
        // recycled row would otherwise keep it hidden for an order in another state.
        viewHolder.orderActionBtn.setAlpha(1.0f);
        // Status codes map as: "0" awaiting payment, "1" awaiting use, "2" awaiting review, "3"
        // refundable, "4" refund in progress, "5" refunded. The click listener tests the same
        // string again, so label and action stay in step.
        final String state = order.getState();
        if("0".equals(state)){
            viewHolder.orderStatTxt.setText("待付款");
            viewHolder.orderActionBtn.setText("去付款");
        }else if ("1".equals(state)){
            viewHolder.orderStatTxt.setText("待使用");
            viewHolder.orderActionBtn.setText("查看兑换码");
        }else if ("2".equals(state)){
            viewHolder.orderStatTxt.setText("待评价");
            viewHolder.orderActionBtn.setText("去评价");
        }else if("3".equals(state)){
            viewHolder.orderStatTxt.setText("可以退款");
            viewHolder.orderActionBtn.setText("申请退款");
        }else if("4".equals(state)){
            viewHolder.orderStatTxt.setText("退款中");
            // Alpha 0 only makes the button invisible; it stays in the layout and still takes
            // taps, which reach the "4" branch of the listener, and that branch has no statements.
            viewHolder.orderActionBtn.setAlpha(0.0f);
            viewHolder.orderActionBtn.setText("");
        }else if("5".equals(state)){
            viewHolder.orderStatTxt.setText("退款成功");
            viewHolder.orderActionBtn.setText("");
            viewHolder.orderActionBtn.setAlpha(0.0f);
        }
        // A new listener is set on every bind and replaces the one a recycled row carried. It
        // closes over this bind's state string instead of reading the order again at click time.
        viewHolder.orderActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("0".equals(state)){
                    // Double.valueOf throws NumberFormatException if the price string is not
                    // numeric; a price of "12.50" is passed as 12.5.
                    PayActivity.actionStart(getContext(),order.getOrderNumber(),order.getShopName(),order.getName(),Double.valueOf(order.getSumPrice()));
                }else if ("1".equals(state)){
                    CodeInfoActivity.actionStart(getContext(),order.getOrderNumber(),order.getSumPrice());
                }else if ("2".equals(state)){
                    ToPingjiaActivity.actionStart(getContext(),order.getId(),order.getOrderNumber());
                }else if("3".equals(state)){
                    // Nothing is sent until the user confirms; no listener is passed for the
                    // cancel button.
                    MMAlert.showAlert(getContext(), "您确定要申请退款吗？", "申请退款", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Submit the refund request for this order
                            final String orderNumber = order.getOrderNumber();
                            String url = "http://shop.example/api/applyRefund";
                            // The user id is read when the user confirms, from a User built on
                            // this adapter's context.
                            User userInfo = new User(getContext());
                            final String uid = String.valueOf(userInfo.getUserId());
                            // The request runs asynchronously, so both listeners fire later, after
                            // this dialog callback has returned.
                            RequestQueue mQueue = App.queue(getContext());
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        // A reply such as {"state":"success"} marks the order as
                                        // refunding. Any other state value shows a toast and
                                        // leaves the order unchanged. A body that is not JSON, or
                                        // has no "state" key, throws JSONException, which is only
                                        // printed.
                                        if(new JSONObject(s).getString("state").equals("success")){
                                            // Changing the model and then calling
                                            // notifyDataSetChanged runs getView again, so the row
                                            // takes the "4" branch: the refund-in-progress label
                                            // and a hidden button.
                                            order.setState("4");
                                            notifyDataSetChanged();
                                            Toast.makeText(getContext(),"申请成功",Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(getContext(),"登录失败",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // The order's state is left as it was, so the refund can be
                                    // requested again from the same row.
                                    Toast.makeText(getContext(),"网络错误",Toast.LENGTH_SHORT).show();
                                }
                            }){
                                // Volley sends this map as the form-encoded POST body; uid and
                                // orderNumber were captured when the dialog was confirmed.
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String,String> map = new HashMap<>();
                                    map.put("uid",uid);
                                    map.put("order_number",orderNumber);
                                    return map;
                                }
                            };
                            mQueue.add(stringRequest);
                        }
                    }, null);
                }else if ("4".equals(state)){

                }else if("5".equals(state)){

                }
            }
        });
        // Only type "1" orders get a working dishes button. For all other types it is made
        // invisible and its listener cleared, so a recycled row cannot open the dishes of an
        // earlier order.
        if(order.getType().equals("1")){
            viewHolder.dishesBtn.setAlpha(1.0f);
            viewHolder.dishesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderInfoDishesActivity.actionStart(getContext(),order.getOrderNumber());
                }
            });
        }else{
            viewHolder.dishesBtn.setAlpha(0.0f);
            viewHolder.dishesBtn.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Caches the row's child views in the view tag so findViewById runs once per inflated row, not
     * on every bind.
     */
    class ViewHolder{
        SimpleDraweeView orderPic;
        TextView name;
        TextView youxiaoqiTx;
        TextView numTxt;
        TextView orderNumberTxt;
        TextView sumPriceTxt;
        TextView orderStatTxt;
        Button orderActionBtn;
        Button dishesBtn;
    }

    private void tuikuan(String orderNumber){

    }
}
