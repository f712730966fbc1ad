/*
 * Lets a signed-in user compose and publish a recipe with a photo, a category and an optional
 * video link. onCreateView binds the form, shows the user's name and picture, and loads category
 * titles into the spinner. Tapping the attach label opens an image chooser, and onActivityResult
 * turns the result into the bitmap held in attachedBitmap. Tapping send checks sign-in, the
 * required fields and that bitmap in turn. uploadAndPublish then compresses and uploads the image
 * to Storage, waits for its download URL, reads the whole Users node to pick the next numeric key
 * and writes the recipe's fields under it.
 */
package com.norsavel.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SendRecipeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Default Storage instance; storageRef is resolved from it by URL in onCreateView.
     */
    FirebaseStorage storage=FirebaseStorage.getInstance();
    Spinner categorySpinner;
    ArrayList<String> categories;
    TextView userNameView;
    EditText titleField;
    EditText ingredientsField;
    EditText directionsField;
    EditText videoField;
    Button sendButton;
    TextView attachLabel;
    ImageView attachedImage;
    ProgressBar progressBar;
    ImageView profileImage;
    /**
     * Set only in onActivityResult from the image view's drawing cache; send refuses to publish
     * while it is null.
     */
    Bitmap attachedBitmap;
    /**
     * Read once in onCreateView, so a sign-in that happens later is not seen until the view is
     * created again.
     */
    FirebaseUser currentUser;
    StorageReference storageRef;
    Query categoriesQuery;



    /**
     * Looks up the DATA column for a content URI. Returns null when the query yields no cursor, no
     * row or no such column. It is used only for the log line in onActivityResult.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(contentUri,  proj, null, null, null);
        String result=null;
        // ContentResolver.query may return null, and this check keeps moveToFirst from being
        // called on it.
        if(cursor==null)
            return null;
        if(cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex gives -1 when the provider has no DATA column, and the result then
            // stays null.
            if(columnIndex>=0)
                result=cursor.getString(columnIndex);
        }
        cursor.close();
        return result;
    }


    /**
     * Checks every required field rather than stopping at the first, so each empty one shows its
     * own error; a blank title with blank directions, for example, gets two errors and returns
     * false. Trimming makes whitespace-only input count as empty, and the video field is not
     * checked at all.
     */
    private boolean validateInputs(){
        boolean isValid=true;
        if (TextUtils.isEmpty(titleField.getText().toString().trim())) {
            titleField.setError(getString(R.string.please_enter_recipe));
            isValid= false;
        }
        if(TextUtils.isEmpty(ingredientsField.getText().toString().trim())){
            ingredientsField.setError(getString(R.string.please_enter_ingredients));
            isValid= false;
        }
        if (TextUtils.isEmpty(directionsField.getText().toString().trim())) {
            directionsField.setError(getString(R.string.please_enter_instructions));
            isValid= false;
        }
        return isValid;
    }

    public void openImagePicker() {
        // With no active network the chooser is not opened and a toast is shown instead.
        if(isNetworkAvailable()) {
            attachedImage.setVisibility(View.INVISIBLE);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 100 is the only one onActivityResult accepts, so the two must change
            // together.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.selectImage)), 100);
        }
        else
            Toast.makeText(getActivity(),getString(R.string.mustLogin),Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable () {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means no active network; a network that is still connecting already
        // counts as available.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Disables send and the attach label so a second tap cannot start another upload while this
     * one runs. A successful publish, a failed upload and a cancelled read give them back.
     */
    public void uploadAndPublish(){
        progressBar.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(),getString(R.string.please_wait), Toast.LENGTH_LONG).show();
        sendButton.setClickable(false);
        sendButton.setAlpha(0.5f);
        attachLabel.setClickable(false);
        // Each upload gets its own name, so a later recipe's image does not replace an earlier one.
        final String imageName = "attachedPhoto.jpg"+currentUser.getUid()+System.currentTimeMillis();
        StorageReference imageRef = storageRef.child(imageName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 20 on the 0 to 100 JPEG scale keeps the uploaded bytes small at the cost of
        // detail.
        attachedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        UploadTask uploadTask = imageRef.putBytes(baos.toByteArray());
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // The upload can finish after the fragment is detached, and getString would then
                // throw, so the callback returns early.
                if(!isAdded())
                    return;
                Toast.makeText(getActivity(),getString(R.string.image_not_uploaded), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                sendButton.setClickable(true);
                sendButton.setAlpha(1.0f);
                attachLabel.setClickable(true);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL itself is not saved; its success only gates the database write,
                // which stores the storage name instead.
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        if(isAdded())
                            Toast.makeText(getActivity(),getString(R.string.image_uploaded), Toast.LENGTH_SHORT).show();
                        // Recipes are written under Users, one child per numeric key.
                        final DatabaseReference rootDatabaseRef = FirebaseDatabase.getInstance().getReference().child("Users");
                        // Reads the whole Users node once just to learn its last key, so this read
                        // grows with the number of recipes stored.
                        rootDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                List<String> keys = new ArrayList<>();
                                String keyID;
                                for (DataSnapshot keyNode : dataSnapshot.getChildren()) {
                                    keys.add(keyNode.getKey());
                                }
                                // Next key is one past the last existing numeric key
                                if (keys.size() > 0) {
                                    // Firebase orders integer-like keys numerically, so with
                                    // children 0, 1 and 2 the last key is "2" and keyID becomes
                                    // "3". A last key that is not an integer makes parseInt throw
                                    // a NumberFormatException.
                                    keyID=(String.valueOf(Integer.parseInt(keys.get(keys.size() - 1)) + 1));
                                } else {
                                    // An empty or missing Users node has no children, so numbering
                                    // starts at 0.
                                    keyID="0";
                                }

                                // Each field is its own write under keyID; t holds the plain
                                // title, while ing and dir keep the text's styling as HTML through
                                // Html.toHtml.
                                rootDatabaseRef.child(keyID+"/t").setValue(titleField.getText().toString());
                                rootDatabaseRef.child(keyID+"/ing").setValue(Html.toHtml(ingredientsField.getText()));
                                // Stores the storage object name built above, not the download
                                // URL.
                                rootDatabaseRef.child(keyID+"/i").setValue(imageName);
                                // pi is written only when the account has a profile photo.
                                if(currentUser.getPhotoUrl()!=null)
                                    rootDatabaseRef.child(keyID+"/pi").setValue(currentUser.getPhotoUrl().toString());
                                rootDatabaseRef.child(keyID+"/dir").setValue(Html.toHtml(directionsField.getText()));
                                if(videoField.getText().toString()!=null && videoField.getText().toString().trim().length()>4) {
                                    if (videoField.getText().toString().contains("youtube"))
                                        rootDatabaseRef.child(keyID + "/v").setValue(videoField.getText().toString().replace("https://www.youtube.com/watch?v=",""));
                                    else if (videoField.getText().toString().contains("youtu.be"))
                                        rootDatabaseRef.child(keyID + "/v").setValue(videoField.getText().toString().replace("https://youtu.be/",""));
                                    else
                                        rootDatabaseRef.child(keyID + "/v").setValue(videoField.getText().toString());
                                }
                                rootDatabaseRef.child(keyID+"/uid").setValue(currentUser.getUid());
                                rootDatabaseRef.child(keyID+"/email").setValue(currentUser.getEmail());
                                rootDatabaseRef.child(keyID+"/cn").setValue(currentUser.getDisplayName());
                                // The category is stored one-based: the first spinner item, at
                                // position 0, is saved as 1.
                                rootDatabaseRef.child(keyID+"/c").setValue(categorySpinner.getSelectedItemPosition()+1);

                                // A user who left the screen meanwhile has the recipe saved, with
                                // nothing left to show.
                                if(!isAdded())
                                    return;
                                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.publishedsoon), Snackbar.LENGTH_LONG).show();
                                // Clears the text fields and the category for the next recipe;
                                // attachedBitmap and the attach label text are left unchanged.
                                titleField.setText(null);
                                ingredientsField.setText(null);
                                directionsField.setText(null);
                                videoField.setText(null);
                                categorySpinner.setSelection(0);
                                progressBar.setVisibility(View.GONE);
                                sendButton.setClickable(true);
                                sendButton.setAlpha(1.0f);
                                attachLabel.setClickable(true);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled read leaves the image uploaded with no recipe
                                // written; only the controls are restored.
                                progressBar.setVisibility(View.GONE);
                                sendButton.setClickable(true);
                                sendButton.setAlpha(1.0f);
                                attachLabel.setClickable(true);
                            }
                        });
                    }
                });
            }

        });
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the chooser started in openImagePicker is handled, so a
        // cancelled pick keeps any earlier bitmap.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Uri imageUri = data.getData();
            if(imageUri!=null) {
                // Software rendering lets the drawing cache below capture the view's pixels as a
                // Bitmap.
                attachedImage.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                Log.i("IMAGE PATH TAG","Image Path : "+ getRealPathFromUri(imageUri));
                attachedImage.setImageURI(imageUri);
                attachedImage.setDrawingCacheEnabled(true);
                attachedImage.buildDrawingCache();
                // The bitmap uploaded later is the image view as rendered at its on-screen size,
                // not the picked file itself.
                attachedBitmap = attachedImage.getDrawingCache();
                attachLabel.setText(getString(R.string.imageAttached));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.attach_name:
                openImagePicker();
                break;
            case R.id.sendButton:
                // The checks run in order: signed in, then required fields, then an attached
                // image; the upload starts only when all three pass.
                if(currentUser!=null) {
                    if (validateInputs()) {
                        if (attachedBitmap != null) {
                            uploadAndPublish();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.please_upload_recipe_image), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.checkEmailPassword), Toast.LENGTH_SHORT).show();
                        sendButton.setClickable(true);
                        sendButton.setAlpha(1.0f);
                        attachLabel.setClickable(true);
                    }
                }else
                    Snackbar.make(getActivity().findViewById(android.R.id.content),getString(R.string.mustLogin), Snackbar.LENGTH_LONG).setAction(getString(R.string.registerNow), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getActivity(),LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).show();
                break;
        }
    }

    /**
     * Applies one asset font both to the closed spinner and to its drop-down rows.
     */
    private static class TypefaceSpinnerAdapter extends ArrayAdapter<String>{
        /**
         * Field initializers run after the super constructor, so getContext already returns the
         * context passed in; the font is loaded once per adapter.
         */
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/didact.otf");

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The cast assumes each row layout's root is a TextView, which both spinner_item and
            // the drop-down layout set in onCreateView must satisfy.
            final TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(typeface);
            return view;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(typeface);
            return view;
        }
        private TypefaceSpinnerAdapter(Context context, int textViewResourceId, ArrayList arrayList) {
            super(context, textViewResourceId, arrayList);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       final View view=inflater.inflate(R.layout.send_fragment,container,false);
       currentUser=FirebaseAuth.getInstance().getCurrentUser();
       // The storage root comes from a URL string resource, and uploadAndPublish adds each image
       // as a child of it.
       storageRef = storage.getReferenceFromUrl(getString(R.string.usersRecipesURL));
        categorySpinner=(Spinner)view.findViewById(R.id.spinner);
        userNameView=(TextView)view.findViewById(R.id.userName);
        titleField=(EditText) view.findViewById(R.id.title);
        ingredientsField=(EditText) view.findViewById(R.id.ingredients);
        directionsField=(EditText) view.findViewById(R.id.directions);
        videoField=(EditText) view.findViewById(R.id.video);
        sendButton=(Button) view.findViewById(R.id.sendButton);
        attachLabel=(TextView)view.findViewById(R.id.attach_name);
        attachedImage=(ImageView)view.findViewById(R.id.attached_image);
        profileImage=(ImageView)view.findViewById(R.id.profile_image);
        progressBar=(ProgressBar) view.findViewById(R.id.progress_circular);
        // Loads the font from assets for the form's text views; the spinner adapter loads its own
        // copy.
        Typeface customTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/didact.otf");
        userNameView.setTypeface(customTypeface);
        titleField.setTypeface(customTypeface);
        ingredientsField.setTypeface(customTypeface);
        directionsField.setTypeface(customTypeface);
        videoField.setTypeface(customTypeface);
        sendButton.setTypeface(customTypeface);
        attachLabel.setTypeface(customTypeface);
        categorySpinner.setOnItemSelectedListener(this);
        sendButton.setOnClickListener(this);
        attachLabel.setOnClickListener(this);
        // Name and picture are shown only when signed in, and Glide loads the photo URL into
        // profileImage.
        if(currentUser!=null) {
            userNameView.setText(currentUser.getDisplayName());
            if(currentUser.getPhotoUrl()!=null)
                com.bumptech.glide.Glide.with(this).load(currentUser.getPhotoUrl()).into(profileImage);
        }
        // A new list on each view creation keeps a recreated view from appending titles to old
        // ones.
        categories=new ArrayList<>();
        // Categories are read once and ordered by key; that order sets the spinner positions,
        // which uploadAndPublish stores plus one.
        categoriesQuery = FirebaseDatabase.getInstance().getReference("Categories").orderByKey();
        categoriesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // The reply can arrive after the fragment is detached, when getContext would
                // return null.
                if(!isAdded())
                    return;
                for(DataSnapshot ds:dataSnapshot.getChildren())
                    categories.add(String.valueOf(ds.child("/t").getValue()));
                ArrayAdapter adapter = new TypefaceSpinnerAdapter(getContext(), R.layout.spinner_item,categories);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                categorySpinner.setAdapter(adapter);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
