/*
 * Binds each cart row from a CartList into the cart_item layout and turns its plus and minus
 * buttons into server cart changes. Each click updates a per-row counter, the shown quantity and
 * the CartList. It then builds a CartItem from the stored uid, product id, new count and qty_id,
 * and queues the POST it returns on MainActivity's shared Volley queue. Dropping a count from one
 * to zero also removes the row from the list this adapter shares with CartFragment and redraws it.
 * Product images load through Picasso into a square of MainActivity.width.
 */
package com.box.krude.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    /**
     * The same list instance CartFragment filled, so a removal here also changes the fragment's
     * list.
     */
    private List<CartList> cartItems;
    private Context context;
    /**
     * Root view of the cart screen, passed unchanged to every CartItem request and from there to
     * MainActivity.cart_Counter on success.
     */
    private View cartView;

    public CartAdapter(List<CartList> cartItems, Context context, View view) {
        this.cartItems = cartItems;
        this.context = context;
        this.cartView = view;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cart_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {

        final CartList cartItem = cartItems.get(i);
        viewHolder.textViewCartProductName.setText(cartItem.getProduct_name());
        viewHolder.textViewCartProductPrice.setText(Double.toString(cartItem.getProduct_price()));
        viewHolder.textViewCartProductQty.setText(Integer.toString(cartItem.getCart_qty()));
        viewHolder.textViewCartQtyVal.setText(cartItem.getQty_val());

        // A one-element array lets the anonymous listeners change the count, and both buttons of
        // this row share it, so plus and minus see each other's changes.
        final int[] productCount = {0};
        // Seeded from the CartList each time the row is bound, which is why every click writes the
        // new count back to it.
        productCount[0] = cartItem.getCart_qty();

        viewHolder.cartButtonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of zero means the product is not yet in the server cart, so the first
                // plus goes to the add endpoint and any later plus goes to the update endpoint;
                // for example 0 → 1 adds and 2 → 3 updates.
                if (productCount[0] == 0) {

                    productCount[0] = productCount[0] + 1;
                    viewHolder.textViewCartProductQty.setText(Integer.toString(productCount[0]));
                    cartItem.setCart_qty(productCount[0]); // a rebound row starts from it
                    // The customer id sent to the server is the uid saved in the "shared"
                    // preferences.
                    SharedPreferences shared = context.getSharedPreferences("shared", Context.MODE_PRIVATE);

                    CartItem cartItem1 = new CartItem(shared.getString("uid", ""), cartItem.getProduct_id(), productCount[0], cartItem.getQty_id());

                    RequestQueue queue = MainActivity.getRequestQueue(context);
                    // The final 1 is the fromCart flag that CartItem hands to
                    // MainActivity.cart_Counter after a successful post; building the request
                    // already shows the progress dialog.
                    StringRequest request = cartItem1.ins_updt_Cart("https://www.shop.example/addtocart", context, cartView, 1);
                    queue.add(request);
                } else if (productCount[0] > 0) {

                    productCount[0] = productCount[0] + 1;
                    viewHolder.textViewCartProductQty.setText(Integer.toString(productCount[0]));
                    cartItem.setCart_qty(productCount[0]); // a rebound row starts from it
                    SharedPreferences shared = context.getSharedPreferences("shared", Context.MODE_PRIVATE);

                    CartItem cartItem1 = new CartItem(shared.getString("uid", ""), cartItem.getProduct_id(), productCount[0], cartItem.getQty_id());

                    RequestQueue queue = MainActivity.getRequestQueue(context);
                    StringRequest request = cartItem1.ins_updt_Cart("https://www.shop.example/updatecart", context, cartView, 1);
                    queue.add(request);

                }
            }
        });

        viewHolder.cartButtonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At one, minus removes the product: the request carries quantity 0 to the delete
                // endpoint and the row is dropped locally without waiting for the reply. At zero
                // neither branch runs, so the count never goes below zero; for example 3 → 2 posts
                // an update and 1 → 0 deletes.
                if (productCount[0] == 1) {

                    productCount[0] = productCount[0] - 1;
                    viewHolder.textViewCartProductQty.setText(Integer.toString(productCount[0]));
                    cartItem.setCart_qty(productCount[0]); // a rebound row starts from it
                    SharedPreferences shared = context.getSharedPreferences("shared", Context.MODE_PRIVATE);

                    CartItem cartItem1 = new CartItem(shared.getString("uid", ""), cartItem.getProduct_id(), productCount[0], cartItem.getQty_id());

                    RequestQueue queue = MainActivity.getRequestQueue(context);
                    StringRequest request = cartItem1.ins_updt_Cart("https://www.shop.example/deletefromcart", context, cartView, 1);
                    queue.add(request);
                    cartItems.remove(cartItem); // the bound position may be stale by now
                    // A full refresh, because this listener does not know the removed row's
                    // current position.
                    notifyDataSetChanged();

                } else if (productCount[0] > 1) {

                    productCount[0] = productCount[0] - 1;
                    viewHolder.textViewCartProductQty.setText(Integer.toString(productCount[0]));
                    cartItem.setCart_qty(productCount[0]); // a rebound row starts from it
                    SharedPreferences shared = context.getSharedPreferences("shared", Context.MODE_PRIVATE);

                    CartItem cartItem1 = new CartItem(shared.getString("uid", ""), cartItem.getProduct_id(), productCount[0], cartItem.getQty_id());

                    RequestQueue queue = MainActivity.getRequestQueue(context);
                    StringRequest request = cartItem1.ins_updt_Cart("https://www.shop.example/updatecart", context, cartView, 1);
                    queue.add(request);

                }

            }
        });

        // Resized to a MainActivity.width square before it is shown.
        Picasso.get().load(cartItem.getProduct_image()).resize(MainActivity.width, MainActivity.width).into(viewHolder.imageViewCartProductImage);

    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding a recycled row needs no
     * further view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewCartProductName;
        public TextView textViewCartProductPrice;
        public TextView textViewCartProductQty;
        public TextView textViewCartQtyVal;
        public ImageView imageViewCartProductImage;
        public Button cartButtonPlus;
        public Button cartButtonMinus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewCartProductName = itemView.findViewById(R.id.textViewCartProductName);
            textViewCartProductPrice = itemView.findViewById(R.id.textViewCartProductPrice);
            imageViewCartProductImage = itemView.findViewById(R.id.imageViewCartProductImage);
            textViewCartProductQty = itemView.findViewById(R.id.textViewCartProductQty);
            cartButtonPlus = itemView.findViewById(R.id.cartButtonPlus);
            cartButtonMinus = itemView.findViewById(R.id.cartButtonMinus);
            // The quantity-unit label is found under the id cartQtyVal.
            textViewCartQtyVal = itemView.findViewById(R.id.cartQtyVal);

        }
    }

}
