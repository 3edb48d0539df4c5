/*
 * Supplies the pages of an image slider. Each page inflates home_view_pager and loads its
 * SliderList image URL into the ImageView through Picasso, stretched to fill. The inflated view
 * itself is returned as the page key, so isViewFromObject compares by identity and destroyItem
 * casts the key back to a View to remove it.
 */
package com.box.krude.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.box.krude.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<SliderList> sliderListitems;

    public ViewPagerAdapter(Context context, List<SliderList> sliderList){
        this.context = context;
        this.sliderListitems = sliderList;
    }

    @Override
    public int getCount() {
        return sliderListitems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return (view == o);

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The inflater is fetched from the stored context on every call; keeping it in the field
        // is only a side effect.
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.home_view_pager,null);
        ImageView viewImage = view.findViewById(R.id.vpImageView);
        Picasso.get().load(sliderListitems.get(position).getH_image_url()).into(viewImage);
        viewImage.setScaleType(ImageView.ScaleType.FIT_XY);

        container.addView(view,0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);
    }

}
