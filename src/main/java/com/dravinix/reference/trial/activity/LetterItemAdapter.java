/*
 * Turns a list of ReferenceItem objects into rows of the ref_list_item layout. Each recycled row
 * keeps a ViewHolder in its tag, so the child views are looked up once, when the row is first
 * inflated. A row shows the item's title and modified text, a thumbnail or a default note icon,
 * and a lock icon only when the item has a password. Row ids come from each item's id, so a list
 * click callback gets the database id.
 */
package com.dravinix.reference.trial.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.entity.ReferenceItem;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.util.List;

public class LetterItemAdapter extends ArrayAdapter<ReferenceItem> {

    private LayoutInflater mInflater;
    private Context ctx;

    public LetterItemAdapter(Context context, List<ReferenceItem> data) {
        // The resource id -1 is never used, because getView below inflates its own layout and
        // never calls the base row builder.
        super(context, -1, data);
        ctx = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Returning the item's own id, not its position, is what makes onListItemClick in
        // LetterItemListActivity receive a database id it can pass on as "_id".
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view, and its holder is then stored as
        // the tag. Any reused view must therefore carry a ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ref_list_item, parent, false);
            holder = new ViewHolder();
            holder.refItemImg = (ImageView) convertView.findViewById(R.id.refItemImg);
            holder.refItemLockImg = (ImageView) convertView.findViewById(R.id.refItemLockImg);
            holder.refItemModified = (TextView) convertView.findViewById(R.id.refItemModified);
            holder.refItemTitle = (TextView) convertView.findViewById(R.id.refItemTitle);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }

        ReferenceItem item = getItem(position);
        holder.refItemTitle.setText(item.name);
        holder.refItemModified.setText(item.modified);
        if (Utils.isNotEmpty(item.image)) {
        	File f = new File(item.image);
        	String imageName = f.getName();
        	// Only the file name of the stored image path is kept, and the thumbnail path is
        	// rebuilt under the images directory. For example, "/a/b/photo.jpg" is passed in as
        	// "photo.jpg". The thumbnail file is decoded again on every bind.
        	String thumbImageName = AbstractRefItemActivity.createThumbFileName(
        			AbstractRefItemActivity.getImagesDir(), imageName);
        	Bitmap selectedImage = BitmapFactory.decodeFile(thumbImageName);
        	holder.refItemImg.setImageBitmap(selectedImage);
        } else {
        	holder.refItemImg.setImageDrawable(ctx.getResources().getDrawable(R.drawable.note_y_32));
        }
        if (Utils.isEmpty(item.password)) {
        	// GONE rather than INVISIBLE, so an unlocked row leaves no empty gap where the lock
        	// icon would be.
        	holder.refItemLockImg.setVisibility(View.GONE);
        } else {
        	holder.refItemLockImg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView refItemImg;
        ImageView refItemLockImg;
        TextView refItemTitle;
        TextView refItemModified;
    }
}
