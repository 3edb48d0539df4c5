/*
 * Binds products to RecyclerView rows in two layouts. Products with no quantity codes get an
 * out-of-stock row showing only name and image; the rest get a row with a quantity spinner, a
 * price, a cart count and plus and minus buttons. Each in-stock product carries three
 * "--"-separated parallel lists (option labels, prices, quantity codes), and one spinner position
 * indexes all three. The buttons change the row's cart count and queue an add, update or delete
 * request built by CartItem.ins_updt_Cart. Filtering by name refills listItems from the snapshot
 * taken at construction and redraws the list.
 */
package com.box.krude.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.cart.CartItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter implements Filterable {

    public  Context context;
    public List<ProductList> listItems; //the list shown, refilled by the filter
    public List<ProductList> listItemsfull; //a copy of every product, to filter from
    /**
     * Passed to every cart request that the row buttons build.
     */
    public View view;
    public ProductAdapter(List<ProductList> listItems ,Context context, View view){ //constructor for the class
        // The caller's list object itself is kept, so filtering clears and refills that same list.
        this.listItems = listItems;
        this.context = context;
        this.view=view;
        // The snapshot is taken only once, here, so products added to the caller's list later
        // never appear in filter results.
        listItemsfull = new ArrayList<>(listItems); //initialize the list
    }

    //returns product type
    @Override
    public int getItemViewType(int position){
        //if products qty_code is empty return 0
        if(listItems.get(position).getQty_codes().equals("")){ //out of stock item
            // onBindViewHolder repeats this same empty-string test, so the holder it casts to
            // always matches the type chosen here.
            return 0;
        }else{
            return 1;
        }
    }

    //retruns different product layout based on type
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 gets the out-of-stock layout and type 1 the in-stock layout; getItemViewType
        // yields no other value.
        switch (viewType){
            case 0:
                View oosView = LayoutInflater.from(parent.getContext()).inflate(R.layout.outof_stock,parent,false);
                return new OutofStock(oosView);
            case 1:
                View instockView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item,parent,false);
                return new InStock(instockView);
            default:
                break;
        }
        return null;
    }

    //sets the data based on type
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos){

        // The cast below is chosen by the same qty_codes test as getItemViewType, so it matches
        // the holder created for this position.
        final ProductList listItem = listItems.get(pos); //set the arraylist to products class
        if(listItems.get(pos).getQty_codes().equals("")){ //out of stock handling
            final OutofStock oosHolder = (OutofStock) holder;
            oosHolder.oosProductName.setText(listItem.getProduct_name());
            // Both image loads are resized to a square of MainActivity.width pixels per side
            // before display.
            Picasso.get().load(listItem.getProduct_image()).resize(MainActivity.width,MainActivity.width).into(oosHolder.oosProductImage);
        }else{ //normal items
            final InStock viewHolder = (InStock) holder;
            //products processing
            viewHolder.textViewProductName.setText(listItem.getProduct_name());
            // The count comes from the product object, which the buttons update, so a recycled or
            // rebound row shows the latest count.
            viewHolder.textViewProductQty.setText(Integer.toString(listItem.getCart_qty()));
            // Suppose qty_values is "250g--500g", prices is "20--38" and qty_codes is "7--8":
            // spinner index 1 shows 500g, price 38, and sends code 8. All three must split into
            // the same number of parts, or a selection indexes past the end of prices or
            // qty_codes.
            String qty_values[] = listItem.getQty_values().split("--"); //split the qty values
            String prices[] = listItem.getPrices().split("--"); //split the price values
            final String qty_codes[] = listItem.getQty_codes().split("--"); //split the qty codes
            // Rebuilt on every bind because each product has its own options.
            ArrayAdapter<String> adapter =  new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, qty_values);
            // Drop down layout style
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            viewHolder.qtySpinner.setAdapter(adapter);
            // sets current position
            if(listItem.getPosition() == 0){
                // The stored position is 1-based, with 0 treated like 1: both select the first
                // option, while position 3 selects index 2.
                viewHolder.textViewProductPrice.setText(prices[0]);
                viewHolder.qtySpinner.setSelection(0);
            }else{
                viewHolder.textViewProductPrice.setText(prices[listItem.getPosition()-1]);
                viewHolder.qtySpinner.setSelection(listItem.getPosition()-1);
            }

            //spinner item selected event handle
            viewHolder.qtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The spinner's choice only updates the price; it is not written back to the
                // product, so a rebound row returns to the stored position.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int selectedPosition = viewHolder.qtySpinner.getSelectedItemPosition(); //get current selected position
                    viewHolder.textViewProductPrice.setText(prices[selectedPosition]);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            //button actions
            final int counter[]={0};
            // A one-element array lets both anonymous listeners read and change one shared count,
            // starting from the product's cart quantity at bind time.
            counter[0] = listItem.getCart_qty(); //gets current qty in cart for product
            viewHolder.buttonPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is read at click time from the current spinner position and parsed
                    // as an int, so every quantity code must be numeric text.
                    int currentqtyCode = Integer.valueOf(qty_codes[viewHolder.qtySpinner.getSelectedItemPosition()]);
                    // Going from 0 to 1 uses the add endpoint. Any higher count sends the new
                    // total to the update endpoint; for example, 2 becomes 3 and 3 is sent.
                    if (counter[0] == 0){ //item not in cart yet, add it
                        counter[0]++;
                        viewHolder.textViewProductQty.setText(Integer.toString(counter[0]));
                        listItem.setCart_qty(counter[0]); // a rebound row starts from it
                        CartItem cartItem=new CartItem(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", ""),listItem.getProduct_id(),counter[0],currentqtyCode);
                        RequestQueue requestQueue = MainActivity.getRequestQueue(context); //add quantity to add cart link
                        requestQueue.add(cartItem.ins_updt_Cart("https://www.grocer.example/addtocart", context, view, 0));
                    }else if (counter[0] > 0){ //item already in cart, increase quantity
                        counter[0]++;
                        viewHolder.textViewProductQty.setText(Integer.toString(counter[0]));
                        listItem.setCart_qty(counter[0]); // a rebound row starts from it
                        CartItem cartItem=new CartItem(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", ""),listItem.getProduct_id(),counter[0],currentqtyCode);
                        RequestQueue requestQueue = MainActivity.getRequestQueue(context);  //add quantity to update to cart link
                        requestQueue.add(cartItem.ins_updt_Cart("https://www.grocer.example/updatecart", context, view, 0));
                    }
                }
            });

            viewHolder.buttonMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentqtyCode = Integer.valueOf(qty_codes[viewHolder.qtySpinner.getSelectedItemPosition()]);
                    // From 1 the delete endpoint is sent a count of 0. The next test then sees 0,
                    // so one click never both deletes and updates; at 0 the minus button does
                    // nothing.
                    if (counter[0] == 1) { //remove item from cart
                        counter[0]--;
                        viewHolder.textViewProductQty.setText(Integer.toString(counter[0]));
                        listItem.setCart_qty(counter[0]); // a rebound row starts from it
                        CartItem cartItem=new CartItem(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", ""),listItem.getProduct_id(),counter[0],currentqtyCode);
                        RequestQueue requestQueue = MainActivity.getRequestQueue(context); //add this quantity to remove from cart link
                        requestQueue.add(cartItem.ins_updt_Cart("https://www.grocer.example/deletefromcart", context, view, 0));
                    }
                    // Above 1 the count drops by one and the new total goes to the update
                    // endpoint; for example, 3 becomes 2 and 2 is sent.
                    if (counter[0] > 1) { //update quantity in cart
                        counter[0]--;
                        viewHolder.textViewProductQty.setText(Integer.toString(counter[0]));
                        listItem.setCart_qty(counter[0]); // a rebound row starts from it
                        CartItem cartItem=new CartItem(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", ""),listItem.getProduct_id(),counter[0],currentqtyCode);
                        RequestQueue requestQueue = MainActivity.getRequestQueue(context);    //add this quantity to update cart link
                        requestQueue.add(cartItem.ins_updt_Cart("https://www.grocer.example/updatecart", context, view, 0));
                    }
                }
            });
            //product image
            Picasso.get().load(listItem.getProduct_image()).resize(MainActivity.width,MainActivity.width).into(viewHolder.imageViewProductImage);
        }
    }
    @Override
    public int getItemCount() {
        return listItems.size();
    }
    //functions to support filters
    @Override
    public Filter getFilter() {
        return productFilter;
    }
    /**
     * The Filter runs performFiltering on a worker thread and publishResults on the main thread,
     * so only publishResults touches listItems and the adapter.
     */
    private Filter productFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) { //search process
            List<ProductList> filteredList = new ArrayList<>();
            // An empty or null query restores every product from the snapshot.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(listItemsfull);
            }else{
                // Matching is a case-insensitive substring test on the trimmed query: " Tom"
                // becomes "tom" and matches both "Tomato" and "Cherry tomatoes".
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (ProductList item : listItemsfull) {
                    if(item.getProduct_name().toLowerCase().contains(filterPattern)){
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values =filteredList;
            return results;
        }
        @Override
        protected void publishResults(CharSequence charSequence,FilterResults filterResults){
            // The list object stays the same and is shared with the caller, so the caller sees the
            // filtered contents too.
            listItems.clear();
            listItems.addAll((List)filterResults.values);
            notifyDataSetChanged();
        }
    };
    //view holders
    //in stock
    public class InStock extends RecyclerView.ViewHolder{
        public TextView textViewProductName;
        public TextView textViewProductPrice;
        public ImageView imageViewProductImage;
        public TextView textViewProductQty;
        public Button buttonPlus;
        public Button buttonMinus;
        public Spinner qtySpinner;

        /**
         * Each child view is looked up once here so every bind can reuse it.
         */
        public InStock(View view){
            super(view);
            textViewProductName = view.findViewById(R.id.textViewProductName);
            textViewProductPrice = view.findViewById(R.id.textViewProductPrice);
            imageViewProductImage = view.findViewById(R.id.imageViewProductImage);
            textViewProductQty = view.findViewById(R.id.textViewProductQty);
            buttonPlus = view.findViewById(R.id.buttonPlus);
            buttonMinus = view.findViewById(R.id.buttonMinus);
            qtySpinner = view.findViewById(R.id.qtySpinner);
        }
    }
    //out of stock
    class OutofStock extends RecyclerView.ViewHolder{
        public TextView oosProductName;
        public ImageView oosProductImage;

        /**
         * Holds the two views of the out-of-stock layout.
         */
        public OutofStock(View view){
            super(view);
            oosProductName = view.findViewById(R.id.oosProductName);
            oosProductImage = view.findViewById(R.id.oosProductImage);
        }
    }
}
