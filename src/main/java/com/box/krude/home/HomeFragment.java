/*
 * Builds the home screen, which has four category buttons that navigate to their product screens
 * and an image slider whose entries are fetched from the server each time the view is created.
 * loadHomeSlider fills sliderListitems, attaches a ViewPagerAdapter and starts a Timer that
 * advances the pager every three seconds. It sets timerFlag to 1 only at that point. onResume,
 * onPause and onDestroy check the flag, so they touch the timer only once a slider has loaded. A
 * cancelled Timer cannot be reused, so pausing cancels it and resuming builds a fresh Timer and
 * TimerTask.
 */
package com.box.krude.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    EnhancedWrapContentViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    public List<SliderList> sliderListitems;
    Timer timer;
    TimerTask timerTask;
    /**
     * Reset to 0 on each onCreateView, so a recreated view waits for its own slider load before
     * the timer is touched.
     */
    private int timerFlag;
    public static ArrayList<String> sliderImages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The error screen is opened but the view is still built and the slider request still
        // sent; the request's error listener handles that failure again.
        if(!CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            Intent intent = new Intent(getActivity(),InternetUnavailablity.class);
            startActivity(intent);
        }
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        timerFlag = 0;
        //initialized all buttons
        ImageButton imageButtonVegetable = view.findViewById(R.id.imageButtonVegetable);
        ImageButton imageButtonFruit = view.findViewById(R.id.imageButtonFruit);
        ImageButton imageButtonHerb= view.findViewById(R.id.imageButtonHerbs);
        ImageButton imageButtonDairy= view.findViewById(R.id.imageButtonDairy);
        // Each listener gets the NavController from the clicked view and follows a
        // home-to-category action from the navigation graph.
        imageButtonVegetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //opens vegie fragment
                Navigation.findNavController(view).navigate(R.id.action_nav_home_to_nav_vegetable);
            }
        });
        imageButtonFruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //opens fruit fragment
                Navigation.findNavController(view).navigate(R.id.action_nav_home_to_nav_fruit);
            }
        });
        imageButtonHerb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //opens herb fragment
                Navigation.findNavController(view).navigate(R.id.action_nav_home_to_nav_herb);
            }
        });
        imageButtonDairy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){ //opens dairy fragment
                Navigation.findNavController(view).navigate(R.id.action_nav_home_to_nav_dairy);
            }
        });

        //Image slider stuff
        sliderListitems = new ArrayList<SliderList>();
        sliderImages = new ArrayList<String>();
        // The request is asynchronous, so this returns before any slide exists; viewPager is
        // looked up on the next line, and the response listener uses it only later, when the
        // response is delivered.
        loadHomeSlider(); //gets slider images from server
        viewPager = view.findViewById(R.id.viewPagerHomePage);
        MainActivity.cart_Counter(getContext(),view,0); //calls function to load item count in notification
        return view;
    }

    //functions to help with image slider
    @Override
    public void onResume(){
        super.onResume();
        // Before the slider has loaded, resuming does nothing here; the response listener starts
        // the first timer itself.
        if(timerFlag == 1) {
            // A new task and Timer are built because onPause cancelled the old Timer, and neither
            // a cancelled Timer nor an already scheduled TimerTask can be scheduled again.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread must not touch views, so the page change is posted to the
                    // pager's UI thread. With 3 slides the index goes 0, 1, 2, then (2+1) % 3 = 0.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPagerAdapter.getCount());
                        }
                    });

                }
            };
            timer = new Timer();
            // The first advance comes after 3000 ms, then one every 3000 ms.
            timer.schedule(timerTask, 3000, 3000);
        }
    }

    @Override
    public void onDestroy(){
        // If onPause already cancelled the timer, this second cancel has no effect.
        if(timerFlag == 1) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if(timerFlag == 1) {
            timer.cancel();
        }
        super.onPause();
    }
    private void loadHomeSlider(){ //gets slider images from server
        //loading dialog
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.MyDialogTheme);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        //link for server url
        String url = "https://www.grocer.example/homeslider/" +getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){ //on sucessful response, stores slider items into a list
                        if (!isAdded()) return; // the user has left this screen
                        try{
                            // Expects an array of objects with h_image_id, h_image_name and
                            // h_image_url. A missing key throws before the adapter and timer are
                            // set up, but items added before the failure stay in sliderListitems.
                            JSONArray array = new JSONArray(response);
                            for(int i=0 ; i<array.length() ;i++){
                                JSONObject jsonObject = array.getJSONObject(i);
                                SliderList sliderList = new SliderList(
                                        jsonObject.getInt("h_image_id"),
                                        jsonObject.getString("h_image_name"),
                                        jsonObject.getString("h_image_url")
                                );

                                sliderListitems.add(sliderList);
                            }
                            // Attached even when the array is empty, in which case the pager shows
                            // no pages.
                            viewPagerAdapter = new ViewPagerAdapter(getContext(), sliderListitems); //creates a new image viewing class object
                            viewPager.setAdapter(viewPagerAdapter); // connect raw  image slider class object with the adapter
                            //following code lets it slide; with no images there is nothing to slide
                            if (sliderListitems.size() > 0) {
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        viewPager.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPagerAdapter.getCount());
                                            }
                                        });

                                    }
                                };
                                timer = new Timer();
                                timer.schedule(timerTask, 3000, 3000);
                                // Set before the isResumed check, so if the timer is cancelled
                                // below, the next onResume sees 1 and starts a fresh one.
                                timerFlag = 1;
                                if (!isResumed()) { // paused before the slider loaded: onResume starts a new one
                                    timer.cancel();
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a successful parse and a JSON error, so the dialog
                        // closes on either.
                        progressDialog.dismiss(); // stops loading dialog
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        progressDialog.dismiss(); //stops loading dialog
                        if (!isAdded()) return; // the user has left this screen
                        // Connectivity is checked again at failure time. With no network the
                        // no-internet screen opens; otherwise the failure is treated as the server
                        // being down.
                        if(!CheckNetwork.isInternetAvailable(getActivity())){ //open InternetUnavailability class on request failure
                            Intent intent = new Intent(getActivity(),InternetUnavailablity.class);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(),ServerDown.class); //open ServerDown class on request failure
                            startActivity(intent);
                        }
                    }
                });
        // Volley runs the request off the main thread and calls both listeners on the main thread,
        // which is why they can update views directly.
        RequestQueue requestQueue = MainActivity.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }
}
