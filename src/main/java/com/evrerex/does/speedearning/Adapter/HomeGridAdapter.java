/*
 * Fills grid cells from a list of entries, each cell showing an icon plus an English and a Hindi
 * name. getView reuses recycled cells through a ViewHolder stored as the view's tag, so child
 * lookups happen only when a cell is first inflated.
 */
package com.evrerex.does.speedearning.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerex.does.speedearning.Dao.HomeGridDAO;
import com.evrerex.does.speedearning.R;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private HomeGridDAO homeGridDAO;
    private Context context;
    /**
     * Backing list, kept as passed in; getCount, getItem and getView all index into it.
     */
    private ArrayList<HomeGridDAO> homeGridDAOS;

    public HomeGridAdapter(Context context, ArrayList<HomeGridDAO> homeGridDAOS) {

        this.context = context;
        this.homeGridDAOS = homeGridDAOS;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return homeGridDAOS.size();
    }

    @Override
    public Object getItem(int position) {
        return homeGridDAOS.get(position);
    }

    /**
     * The id comes from indexOf, which gives the first equal entry's index: with no equal entries
     * it matches position, but an entry at 5 equal to the one at 2 gets id 2.
     */
    @Override
    public long getItemId(int position) {
        return homeGridDAOS.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation happens only when no recycled view is offered; the new holder is then attached
        // as the tag for later reuse.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.home_grid_custom, null);

            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.gridview_image);
            holder.engNameTv = (TextView) convertView.findViewById(R.id.gridview_text);
            holder.hindiNameTv = (TextView) convertView.findViewById(R.id.hindiNameTv);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        try{

            homeGridDAO = homeGridDAOS.get(position);
            // The image field holds a drawable resource id as a decimal string, parsed here before
            // being set.
            holder.imageView.setImageResource(Integer.parseInt(homeGridDAOS.get(position).getImage()));
            holder.engNameTv.setText(homeGridDAOS.get(position).getEngName());
            holder.hindiNameTv.setText(homeGridDAOS.get(position).getHindiName());
        }catch (Exception e){

        }

        return convertView;
    }

    /**
     * Caches the three child views of one cell so that rebinding skips findViewById.
     */
    private static class ViewHolder {
        private ImageView imageView;
        private TextView engNameTv;
        private TextView hindiNameTv;
    }
}
