/*
 * Binds each OrdersList entry to an orders_list row showing the order's date, id, price, payment
 * method, status, address, delivery slot and discount. Two static helpers reformat server text:
 * parseDate rewrites the date string through SimpleDateFormat, and deliverySlot turns a slot
 * beginning with "Tomorrow" into a real date counted from the order date. Tapping a row opens
 * OrderDetailsActivity with the row's id text as "order_id".
 */
package com.box.krude.orders;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    private List<OrdersList> ordersItems;
    private Context context;


    public OrdersAdapter(List<OrdersList> ordersItems, Context context) {
        this.ordersItems = ordersItems;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OrdersList ordersList = ordersItems.get(position);

        holder.orderDate.setText(parseDate(ordersList.getDate()));
        // The id is shown as plain digits, and the click listener reads this same text back as the
        // order id.
        holder.orderId.setText(Integer.toString(ordersList.getOrderId()));
        holder.orderPrice.setText("\u20B9 " + Double.toString(ordersList.getOrderPrice()));
        holder.paymentMethod.setText(ordersList.getPaymentMethod());

        holder.orderStatus.setText(ordersList.getOrderStatus());

        holder.orderAddress.setText(ordersList.getOrderAddress());
        holder.deliverySlot.setText(deliverySlot(ordersList.getDate(), ordersList.getDeliverySlot()));
        // The discount fraction is turned into a whole percent by truncation: 0.2 gives 20 and
        // 0.125 gives 12.
        holder.discount.setText("\u20B9 " + ordersList.getDiscount() + " (" + (int)(ordersList.getDiscPct() * 100) + "% OFF)");

    }

    @Override
    public int getItemCount() {
        return ordersItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView orderDate, orderId, orderPrice, orderStatus, paymentMethod, orderAddress, deliverySlot, discount;

        public ViewHolder(View itemView) {
            super(itemView);
            orderDate = itemView.findViewById(R.id.orderDate);
            orderId = itemView.findViewById(R.id.orderId);
            orderPrice = itemView.findViewById(R.id.orderprice);
            orderStatus = itemView.findViewById(R.id.orderstatus);
            paymentMethod = itemView.findViewById(R.id.paymentmethod);
            orderAddress = itemView.findViewById(R.id.orderAddress);
            deliverySlot = itemView.findViewById(R.id.deliverySlot);
            discount = itemView.findViewById(R.id.discount);

            // Each holder gets one listener when it is created. The listener reads the id from the
            // TextView at click time, so it follows whichever row the holder is currently bound
            // to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent orderDetailsIntent = new Intent(context, OrderDetailsActivity.class);
                    // NEW_TASK lets the stored context start the activity even when that context
                    // is not an activity; CLEAR_TASK clears the task's existing activities first.
                    orderDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    orderDetailsIntent.putExtra("order_id", orderId.getText());
                    context.startActivity(orderDetailsIntent);
                }
            });
        }
    }

    /**
     * Returns null after printing the stack trace when the input cannot be parsed.
     */
    public static String parseDate(String inputDate) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-mm-dd");

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-mm-yyyy");

        String formatedDate = null;

        try {
            Date date = inputFormat.parse(inputDate);

            formatedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }

    /**
     * A slot such as "Tomorrow 7-9 AM" becomes the order date plus one day, in dd-MM-yyyy form,
     * followed by "(7-9 AM)". Calendar rolls the month and year over at the end of a month.
     */
    public static String deliverySlot(String inputDate, String inputSlot) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date date = inputFormat.parse(inputDate);

            if (inputSlot.substring(0,8).equals("Tomorrow")) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                inputSlot = inputSlot.replace("Tomorrow ", outputFormat.format(calendar.getTime()) + " (");
                inputSlot += ")";

                Log.v("deliverySlot", inputSlot);
            } else {
                inputSlot = inputSlot.replace("Today ", outputFormat.format(date) + " (");
                inputSlot += ")";

                Log.v("deliverySlot", inputSlot);
            }

        } catch (ParseException e) {
            // When the order date cannot be parsed, the slot text is returned unchanged.
            e.printStackTrace();

            Log.v("deliverySlot", inputSlot);
        }
        Log.v("deliverySlot", inputSlot);
        return inputSlot;
    }

}
