/*
 * Shows one carousel page for a News passed in the fragment's arguments. onCreateView inflates the
 * layout and keeps its root. onActivityCreated then reads the news, fills the title and header
 * image, and makes a tap start NewsDetailsActivity with that news. The fragment lifecycle calls
 * onCreateView first, so rootView is set by then.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.edo.R;
import it.edo.activities.NewsDetailsActivity;
import it.edo.models.News;

/**
 * One page of the news carousel: header image and title of the News under the argument "news".
 * A tap opens that news.
 */
public class NewsCarouselFragment extends Fragment {

    private ViewGroup rootView;

    /**
     * args must hold a Parcelable News under the key "news", or onActivityCreated fails on a null
     * news.
     */
    public static NewsCarouselFragment newInstance(Bundle args) {
        NewsCarouselFragment fragment = new NewsCarouselFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final News news = getArguments().getParcelable("news");

        TextView titleView = rootView.findViewById(R.id.textview_title);
        titleView.setText(news.getTitle());
        ImageView imageView = rootView.findViewById(R.id.image_view_news);
        Picasso.with(getActivity()).load(news.getHeaderImageUrl()).into(imageView);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The extra reuses the key "news", the same key this fragment reads from its
                // arguments.
                bundle.putParcelable("news", news);
                Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With false, the view is not attached here; the fragment manager adds it to container
        // itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news_carousel, container, false);
        return rootView;
    }
}
