/*
 * Feeds a list of string maps into the rows of the list_item layout. Each map supplies the keys
 * desc, data, id, img, llegit, remitent, demanaresposta and resposta. onCreateViewHolder inflates
 * a row and the ViewHolder caches its views. onBindViewHolder fills those views for a position,
 * and the holder's click handler reports the position to the listener installed with
 * setClickListener. The adapter keeps a reference to the caller's list, and getItemCount reads its
 * size on every call.
 */
package com.sylavik.masiesvoltrega;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        // Stores the caller's list itself rather than a copy.
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String desc = mData.get(position).get("desc");
        holder.desc.setText(desc);

        String data = mData.get(position).get("data");
        holder.data.setText(data);

        String com_PK = mData.get(position).get("id");
        holder.com_PK.setText(com_PK);

        String img = mData.get(position).get("img");
        // Both branches set every field, because recycled rows would otherwise keep the previous
        // item's image address and label.
        if(img != null){
            holder.url_img.setText(img);
            holder.txt_imatgeadjunta.setText(R.string.imatge_adjunta);
        }else{
            holder.url_img.setText("");
            holder.txt_imatgeadjunta.setText("");
        }

        String llegit = mData.get(position).get("llegit");
        holder.llegit.setText(llegit);

        String remitent = mData.get(position).get("remitent");
        holder.remitent.setText(remitent);

        String demanaresposta = mData.get(position).get("demanaresposta");
        holder.demanaresposta.setText(demanaresposta);

        String resposta = mData.get(position).get("resposta");
        holder.resposta.setText(resposta);


        // Only rows with a sender get the shape background and an envelope icon. An "llegit" value
        // of "1" shows the open envelope, and any other value shows the closed one. For example,
        // remitent "Escola" with llegit "0" gives the closed envelope.
        if (!remitent.isEmpty()){
            holder.pastilla.setBackgroundResource(R.drawable.customshape2);
            if (llegit.equals("1")) holder.sobre.setImageResource(R.drawable.ico_sobre_on);
            else holder.sobre.setImageResource(R.drawable.ico_sobre);
        }else{
            // Clears the background and icon so that a recycled row from a sender item does not
            // carry them over.
            holder.pastilla.setBackgroundResource(0);
            holder.sobre.setImageDrawable(null);
        }




    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Looked up once per inflated row in the constructor, so binding does no findViewById
         * calls.
         */
        TextView desc;
        TextView data;
        TextView com_PK;
        TextView url_img;
        TextView txt_imatgeadjunta;
        TextView llegit;
        ImageView sobre;
        LinearLayout pastilla;
        TextView remitent;
        TextView demanaresposta;
        TextView resposta;

        ViewHolder(View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.data);
            desc = itemView.findViewById(R.id.descripcio);
            com_PK = itemView.findViewById(R.id.com_PK);
            llegit = itemView.findViewById(R.id.llegit);
            txt_imatgeadjunta = itemView.findViewById(R.id.txt_imatgeadjunta);
            url_img = itemView.findViewById(R.id.url_img);
            sobre = itemView.findViewById(R.id.imatge_sobre);
            pastilla = itemView.findViewById(R.id.pastilla);
            remitent = itemView.findViewById(R.id.remitent);
            demanaresposta = itemView.findViewById(R.id.demanaresposta);
            resposta = itemView.findViewById(R.id.resposta);




            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Without a listener, clicks are ignored. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) if the item was removed before the click was handled.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Takes a list position, such as the one passed to onItemClick, and returns that row's
        // "id" value.
        return mData.get(id).get("id");
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
