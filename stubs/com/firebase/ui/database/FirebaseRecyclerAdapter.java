/*
 * Follows the query through one child listener, keeps its children in a list, placing each after
 * the key named by its event, and rebinds every row through populateViewHolder on any change;
 * cleanup removes the listener.
 */
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement for FirebaseUI's FirebaseRecyclerAdapter, written for this app.
 * Keeps the query's children in the query's order and shows each through populateViewHolder.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final Query query;
    private final ChildEventListener listener;

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query query) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        this.query = query;
        listener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                snapshots.add(indexAfter(previousChildName), snapshot);
                notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                snapshots.remove(indexOf(snapshot.getKey()));
                snapshots.add(indexAfter(previousChildName), snapshot);
                notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                snapshots.remove(indexOf(snapshot.getKey()));
                notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
                onChildChanged(snapshot, previousChildName);
            }

            // This stub drops a cancelled query silently, while FirebaseUI's adapter passes it to
            // an overridable onCancelled that logs a warning.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** Stops following the query. */
    public void cleanup() {
        query.removeEventListener(listener);
    }

    /** Position for a child that follows previousKey; the front when previousKey is null. */
    private int indexAfter(String previousKey) {
        return previousKey == null ? 0 : indexOf(previousKey) + 1;
    }

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        populateViewHolder(holder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);
}
