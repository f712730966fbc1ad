/*
 * A bottom sheet that lists a recipe's comments live from the realtime database and lets the
 * signed-in user post a comment with a star rating. The recipe comes from RecipeDetailsActivity's
 * static recipeId. Comments are stored under the recipe's comments node keyed by user uid, so each
 * user has one comment per recipe. onCreateView builds the list and starts a child listener that
 * fills the shared comments list through the adapter, and onDestroyView removes that listener.
 * submitComment reads the recipe's rating total and count, adjusts them for a new or replaced
 * rating, writes them back, updates the detail screen's static rating views and then stores the
 * comment.
 */
package com.norsavel.recipes;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CommentsDialog extends BottomSheetDialogFragment {

    CommentsAdapter adapter;
    /**
     * The adapter's backing list. commentKeys holds the database key of the row at the same index,
     * which is how changed comments are found.
     */
    List<CommentsModel> comments;
    List<String> commentKeys;
    ListView commentsList;
    TextView commentInput;
    Button addCommentButton;
    RatingBar ratingBar;

    /**
     * Captured at construction and dereferenced in onCreateView, so the dialog must only be shown
     * while a user is signed in.
     */
    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

    /**
     * The star value picked on the rating bar, truncated to an int. A value of 0 means nothing has
     * been picked and blocks submission.
     */
    int selectedRating = 0;

    /**
     * ratingCount and totalRating hold the recipe's nr and r values as read in submitComment. They
     * are kept as strings and parsed to integers when the new values are computed.
     */
    String ratingCount = "0";
    String totalRating;

    /**
     * Set to the adapter's size after each added or changed comment; not read in this class.
     */
    int commentCount;


    private String userName;
    private String userPhotoUrl;


    private FirebaseDatabase database;
    private DatabaseReference commentsRef;
    private ChildEventListener commentsListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);

        commentsList = (ListView) view.findViewById(R.id.userComments);
        ratingBar = (RatingBar) view.findViewById(R.id.add_rating);

        // The name and photo URL are captured once and attached to every comment this dialog
        // posts. A missing photo falls back to the placeholder URL resource.
        userName = currentUser.getDisplayName();

        if (currentUser.getPhotoUrl() != null && !currentUser.getPhotoUrl().equals("null")) {
            userPhotoUrl = currentUser.getPhotoUrl().toString();
        } else {
            userPhotoUrl = getString(R.string.profilePlaceholderURL);
        }

        database = FirebaseDatabase.getInstance();
        // This path is rebuilt in listenForComments and is also where submitComment stores the
        // comment under the user's uid.
        commentsRef = database.getReference().child("Recipes/" + RecipeDetailsActivity.recipeId + "/comments");

        comments = new ArrayList<CommentsModel>();
        commentKeys = new ArrayList<String>();

        adapter = new CommentsAdapter(getContext(), R.layout.item_comment, comments);
        commentsList.setAdapter(adapter);


        addCommentButton = (Button) view.findViewById(R.id.addComment);
        commentInput = (TextView) view.findViewById(R.id.yourComment);



        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/didact.otf");

        addCommentButton.setTypeface(typeface);
        commentInput.setTypeface(typeface);



        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitComment();

            }
        });


        // Keeps selectedRating in step with every change. The int cast drops half stars, so 3.5
        // becomes 3.
        ratingBar.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        ratingBar.setRating(rating);
                        selectedRating = (int) ratingBar.getRating();

                    }
                }
        );


        // Started only after the adapter and the views exist, because onChildAdded writes into
        // them.
        listenForComments();

        return view;

    }

    /**
     * The database first calls onChildAdded once for each existing comment and then once for each
     * later addition, so the first load and live updates share one path. The returned listener is
     * kept so that onDestroyView can detach it.
     */
    private void listenForComments() {
        commentsRef = database.getReference().child("Recipes/" + RecipeDetailsActivity.recipeId + "/comments");

              commentsListener = commentsRef.addChildEventListener(new ChildEventListener() {
                  @Override
                  public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                      // The row and its key are appended together, which keeps comments and
                      // commentKeys index-aligned; onChildChanged depends on this.
                      CommentsModel comment = dataSnapshot.getValue(CommentsModel.class);
                      adapter.add(comment);
                      commentKeys.add(dataSnapshot.getKey());

                      commentsList.setAdapter(adapter);

                      commentCount = adapter.getCount();
                  }

                  @Override
                  public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                      CommentsModel comment = dataSnapshot.getValue(CommentsModel.class);

                      // The changed comment takes the place of its own row; the other rows stay.
                      comments.set(commentKeys.indexOf(dataSnapshot.getKey()), comment);

                      commentsList.setAdapter(adapter);

                      commentCount = adapter.getCount();

                      adapter.notifyDataSetChanged();

                  }

                  @Override
                  public void onChildRemoved(DataSnapshot dataSnapshot) {

                  }

                  @Override
                  public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                  }

                  @Override
                  public void onCancelled(DatabaseError databaseError) {

                  }
              });

    }

    /**
     * Detaches the child listener when the view is destroyed, so callbacks stop writing into list
     * views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commentsRef.removeEventListener(commentsListener);
    }

    /**
     * Requires non-blank text and at least one star; otherwise it shows a toast and writes
     * nothing. Two single reads run one after the other: the recipe node for r and nr, then the
     * comments node to check whether this user has already rated. All writes happen in the inner
     * callback.
     */
    public void submitComment(){

        if(commentInput.getText().toString().trim().length() > 0 && selectedRating > 0 ) {
            database.getReference().child("Recipes/" + RecipeDetailsActivity.recipeId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Missing values default to "0", so an unrated recipe starts with a
                            // total of 0 and a count of 0.
                            if (dataSnapshot.child("r").getValue() != null && dataSnapshot.child("r").getValue() != "null") {
                                totalRating = String.valueOf(dataSnapshot.child("r").getValue());
                            } else {
                                totalRating = "0";
                            }

                            if (dataSnapshot.child("nr").getValue() != null && dataSnapshot.child("nr").getValue() != "null") {
                                ratingCount = String.valueOf(dataSnapshot.child("nr").getValue());
                            } else {
                                ratingCount = "0";
                            }

                            FirebaseDatabase.getInstance().getReference("Recipes/" + RecipeDetailsActivity.recipeId + "/comments").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // When a rating already exists and the user has a stored
                                    // rating, the old value is replaced and the count stays the
                                    // same. For example, a total of 12 over 3 ratings with the
                                    // user changing 2 to 5 gives 12 - 2 + 5 = 15, still over 3.
                                    // Otherwise the new rating is added and the count rises: a new
                                    // rating of 4 gives 12 + 4 = 16 over 4.
                                    if (!ratingCount.equals("0")) {
                                        int newTotalRating = 0;
                                        int totalRatingWithoutOldRating = 0;
                                        int newRatingCount = 0;

                                        if (dataSnapshot.child(currentUser.getUid()).child("rating").exists()) {

                                            // Replace the user's previous rating instead of counting it twice
                                            totalRatingWithoutOldRating = (Integer.parseInt(totalRating) - Integer.parseInt(dataSnapshot.child(currentUser.getUid()).child("rating").getValue().toString()));
                                            totalRating = String.valueOf(totalRatingWithoutOldRating);
                                            newTotalRating = Integer.parseInt(totalRating) + selectedRating;
                                            newRatingCount = Integer.parseInt(ratingCount);
                                        } else {
                                            newTotalRating = Integer.parseInt(totalRating) + selectedRating;
                                            newRatingCount = Integer.parseInt(ratingCount) + 1;

                                        }

                                        // Only the sum and the count are stored. The average is
                                        // never written and is computed for display as the total
                                        // divided by the count.
                                        database.getReference().child("Recipes/" + RecipeDetailsActivity.recipeId + "/r").setValue(newTotalRating);
                                        database.getReference().child("Recipes/" + RecipeDetailsActivity.recipeId + "/nr").setValue(newRatingCount);

                                        // Updates the detail screen through its static views. The
                                        // float cast keeps the fraction, so 15 over 4 shows 3.75
                                        // stars.
                                        RecipeDetailsActivity.ratingBar.setRating((float) newTotalRating / newRatingCount);
                                        RecipeDetailsActivity.ratingBar.invalidate();

                                        RecipeDetailsActivity.ratingCounter.setText("(" + newRatingCount + ")");
                                    } else {
                                        int newTotalRating = 0;
                                        int newRatingCount = 0;

                                        newTotalRating = selectedRating;
                                        ratingCount = String.valueOf(Integer.parseInt(ratingCount) + 1);
                                        newRatingCount = Integer.parseInt(ratingCount);

                                        database.getReference().child("Recipes/" + RecipeDetailsActivity.recipeId + "/r").setValue(newTotalRating);
                                        database.getReference().child("Recipes/" + RecipeDetailsActivity.recipeId + "/nr").setValue(newRatingCount);


                                        RecipeDetailsActivity.ratingBar.setRating((float) newTotalRating / newRatingCount);
                                        RecipeDetailsActivity.ratingBar.invalidate();

                                        RecipeDetailsActivity.ratingCounter.setText("(" + newRatingCount + ")");

                                    }



                                    // The comment is stored under the user's uid, so submitting
                                    // again overwrites the user's earlier comment, and
                                    // onChildChanged updates that row in place instead of adding a
                                    // new one.
                                    CommentsModel comment = new CommentsModel(commentInput.getText().toString(), userName,
                                            userPhotoUrl, selectedRating);

                                    commentsRef.child(currentUser.getUid()).setValue(comment);
                                    // Clears the input, resets the bar to zero stars and hides the
                                    // soft keyboard from the input's window.
                                    commentInput.setText("");
                                    ratingBar.setRating(0);

                                    InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled (DatabaseError databaseError){

                        }
                    });

        } else {
            Toast.makeText(getActivity(), getString(R.string.emptyReview), Toast.LENGTH_SHORT).show();
        }
    }
}
