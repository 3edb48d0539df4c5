/*
 * Binds each OrderDetailsList entry to an orderdetails_list row: name, quantity label, net price
 * with a rupee sign, and the product image loaded by Picasso. The adapter keeps the caller's list
 * by reference, so the row count follows that list's size. Rows added to the list later appear
 * only after a notify call.
 */
package com.box.krude.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.MainActivity;
import com.box.krude.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder> {

    private List<OrderDetailsList> orderDetailsItems;
    private Context context;


    public OrderDetailsAdapter(List<OrderDetailsList> orderDetailsItems, Context context) {
        this.orderDetailsItems = orderDetailsItems;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderdetails_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OrderDetailsList orderDetailsList = orderDetailsItems.get(position);

        holder.productName.setText(orderDetailsList.getProduct_name());
        holder.productQty.setText(orderDetailsList.getProduct_qty());
        // Double.toString prints the raw double, so a net price of 37.5 shows as 37.5 with no
        // fixed two decimals.
        holder.netPrice.setText("\u20B9 " + Double.toString(orderDetailsList.getNet_price()));

        // The image is resized to a square whose side is MainActivity.width before it is drawn.
        Picasso.get().load(orderDetailsList.getProduct_image()).resize(MainActivity.width, MainActivity.width).into(holder.productImage);
    }

    @Override
    public int getItemCount() {
        return orderDetailsItems.size();
    }

    /**
     * Finds the four views once for each inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        public ImageView productImage;
        public TextView productName, productQty, netPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            
            productImage = itemView.findViewById(R.id.ProductImage);
            productName = itemView.findViewById(R.id.ProductName);
            productQty = itemView.findViewById(R.id.ProductQty);
            netPrice = itemView.findViewById(R.id.NetPrice);

        }
    }
}
