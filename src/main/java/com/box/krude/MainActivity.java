package com.box.krude;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.box.krude.cart.CartFragment;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts the navigation graph. The toolbar carries the cart with its item badge and a menu for
 * search, orders, addresses and profile.
 */
public class MainActivity extends AppCompatActivity {

    /** Side of a product thumbnail in pixels, a quarter of the screen width. */
    public static int width;
    /** Loading dialog shared by the fragments this activity hosts. */
    public static ProgressDialog progressDialog;
    /** The app's one request queue, so that no screen or tap starts dispatcher threads of its own. */
    private static RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = getResources().getDisplayMetrics().widthPixels / 4;
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(cart);
            }
        });
        cart_Counter(this, cart.getActionView(), 0); // the badge exists only from here on
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        if (navController.getGraph().findNode(item.getItemId()) != null) {
            navController.navigate(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the user's cart and shows how many items it holds on the toolbar's cart badge. From
     * the cart (fromCart 1) it also reloads the total, and an emptied cart opens the empty-cart
     * screen.
     */
    public static void cart_Counter(final Context context, final View view, final int fromCart) {
        String url = "https://www.shop.example/products/cart/" + context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int count = new JSONArray(response).length();
                            TextView badge = view.getRootView().findViewById(R.id.cart_badge);
                            if (badge != null) {
                                badge.setText(Integer.toString(count));
                            }
                            if (fromCart == 1 && view.isAttachedToWindow()) { // the cart may have gone meanwhile
                                if (count == 0) {
                                    Navigation.findNavController(view).navigate(R.id.action_nav_cart_to_nav_empty_cart);
                                } else {
                                    CartFragment.loadCartPrice(context);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(context, CheckNetwork.isInternetAvailable(context) ? ServerDown.class : InternetUnavailablity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
        getRequestQueue(context).add(stringRequest);
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
