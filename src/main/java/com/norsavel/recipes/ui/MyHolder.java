/*
 * Keeps the image, title and favorite views of one list item, looked up once in the constructor so
 * binding code can set them through public fields.
 */
package com.norsavel.recipes.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavel.recipes.R;

public class MyHolder extends RecyclerView.ViewHolder {

	public ImageView image;
	public TextView favorite, title;

	public MyHolder(View itemView) {
		super(itemView);

		image = (ImageView) itemView.findViewById(R.id.image);
		title = (TextView) itemView.findViewById(R.id.titleText);
		favorite = (TextView) itemView.findViewById(R.id.favorite);
	}
}
