/*
 * Shows the current recipe's directions, taken from RecipeDetailsActivity's static field, as HTML
 * in a single text view using the bundled font.
 */
package com.norsavel.recipes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class InstructionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.text_item, container, false);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        // Set the typeFace to your TextView and display it
        Typeface typeFace=Typeface.createFromAsset(getActivity().getAssets(),"fonts/didact.otf");
        textView.setTypeface(typeFace);

        // Empty text or the literal text "null" leaves the view without text; otherwise the HTML
        // markup is rendered as styled text.
        if (!RecipeDetailsActivity.directions.equals("") && !RecipeDetailsActivity.directions.equals("null")) {
            textView.setText(Html.fromHtml(RecipeDetailsActivity.directions));
        }

        return view;
    }

}
