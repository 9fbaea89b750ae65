/*
 * Binds a list of news items to recycler rows that show a title, a reformatted date and an image,
 * and passes row clicks to an optional listener together with the clicked position. Each bind
 * reads the item at the given position. Items in news category 2 get a bundled drawable, and all
 * others have their header image URL loaded through Picasso. The list is held by reference, not
 * copied.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.OnItemClickListener;

import com.squareup.picasso.Picasso;

import it.edo.R;
import it.edo.models.News;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {
    private static final String TAG;
    private List<News> newsItems;
    private OnItemClickListener onItemClickListener;
    private Context context;

    /**
     * The no-argument form leaves context and listener null and starts with an empty list, so
     * getItemCount returns 0.
     */
    public NewsListAdapter() {
        this.newsItems = new ArrayList<News>();
    }

    public NewsListAdapter(final Context context, final List<News> newsItems, final OnItemClickListener onItemClickListener) {
        this.newsItems = new ArrayList<News>();
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.newsItems = newsItems;
    }

    /**
     * Parses the input with the pattern yyyy-MM-dd HH:mm:ss and formats the same instant as day
     * number and full month name in the default locale. Input that fails to parse logs an error
     * and yields an empty string.
     */
    private String formatDate(final String date) {
        String format = "";
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            final Date parsedDate = simpleDateFormat.parse(date);
            // applyPattern switches this formatter from the parse pattern to the display pattern,
            // so it has to run after parse. A new formatter is built on each call, so no shared
            // instance is changed.
            simpleDateFormat.applyPattern("dd MMMM");
            format = simpleDateFormat.format(parsedDate);
        }
        catch (ParseException ex) {
            Log.e(NewsListAdapter.TAG, "Error while parsing date.");
            ex.printStackTrace();
        }
        return format;
    }

    @Override
    public int getItemCount() {
        return this.newsItems.size();
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder newsViewHolder, final int position) {
        newsViewHolder.titleText.setText(this.newsItems.get(position).getTitle());
        newsViewHolder.dateText.setText(this.formatDate(this.newsItems.get(position).getDate()));
        // Category 2 uses the bundled tip image in place of a network load.
        if (this.newsItems.get(position).getIdNewsCategory() == 2) {
            newsViewHolder.imageView.setImageResource(R.mipmap.tip_red);
        }
        else {
            Picasso.with(this.context).load(this.newsItems.get(position).getHeaderImageUrl()).into(newsViewHolder.imageView);
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // The row is inflated with the parent's context, and attachToRoot is false because the
        // recycler attaches the row itself.
        return new NewsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_news, viewGroup, false));
    }

    static {
        TAG = "f";
    }

    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final TextView dateText;
        final ImageView imageView;

        NewsViewHolder(final View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.textview_title);
            this.dateText = itemView.findViewById(R.id.textview_date);
            this.imageView = itemView.findViewById(R.id.image_view_news);
            // The holder itself is the click listener, so every row click goes through onClick
            // below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            if (NewsListAdapter.this.onItemClickListener != null) {
                // getAdapterPosition gives the row's position at click time, or
                // RecyclerView.NO_POSITION while the row is being removed, and the value is passed
                // on unchanged.
                NewsListAdapter.this.onItemClickListener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
}
