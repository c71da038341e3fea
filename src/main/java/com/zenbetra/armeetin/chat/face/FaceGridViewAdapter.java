/*
 * Fills one grid page with faces from a list of FaceItem. For type a it reports one extra cell
 * after the items, drawn as a delete icon, and draws each face from a static drawable named after
 * the item. Any other type is drawn with an animated GIF drawable named from the type plus the
 * index.
 */
package com.zenbetra.armeetin.chat.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;

import pl.droidsonroids.gif.GifDrawable;

public class FaceGridViewAdapter extends ArrayAdapter<FaceItem>{

    private String type;

    public FaceGridViewAdapter(Context context, int resource,String type) {

        super(context,resource);
        this.type = type;
    }

    public int getCount(){
        // Only type a has the extra trailing cell, so for other types the count is just the items.
        if(FaceCommon.TYPE_A.equals(type)) { // add a delete button
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){

        // A recycled convertView is bound again for its position; only the inflation is skipped.
        //支持类型a->默认的静态表情，类似qq默认表情,支持类型b->gif类型的表情
        //如果表情根据某类型定义为a或者b，需要修改此处的layout
        if(FaceCommon.TYPE_A.equals(type)){
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.face_a, parent, false);

            ImageView faceImageView = (ImageView) convertView.findViewById(R.id.faceImage);
            // Since type a has one extra cell, getCount() - 1 is the number of items; positions
            // below it are faces, and the last position is the delete icon.
            if (position < getCount() - 1) {
                FaceItem item = getItem(position);
                StringBuilder sb = new StringBuilder();
                sb.append(FaceCommon.DRAWABLE_PRE).append(item.getDrawableString());
                int drawableID = MeetInApplication.getContext().getResources().getIdentifier(sb.toString(), "drawable", MeetInApplication.getContext().getPackageName());

                faceImageView.setImageResource(drawableID);
            } else if (position == getCount() - 1) {
                faceImageView.setImageResource(R.drawable.inputbox_delete);
            }
        }else{

            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.face_b, parent, false);

            ImageView faceImageView = (ImageView) convertView.findViewById(R.id.faceImage);

            try {
                FaceItem faceItem = getItem(position);
                // For type b and index 5 the name is b5; a null drawable leaves the background
                // unchanged.
                GifDrawable gifDrawable = FaceCommon.getGifFaceDrawable(type+String.valueOf(faceItem.getIndex()),MeetInApplication.getContext());
                if(gifDrawable!=null)
                    faceImageView.setBackgroundDrawable(gifDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }


}
