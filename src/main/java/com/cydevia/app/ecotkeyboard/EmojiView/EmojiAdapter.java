/*
 * Shows emoji images in a RecyclerView, loaded from PNG assets that are grouped into named
 * categories. setEmojiAdapter picks the file-name list for one category, or joins all five lists
 * for any other name, and then tells the view to rebind. Each bound item decodes its asset file
 * into the holder's image. A tap passes that file name to emojiSelectionListener, so the listener
 * has to be set before the first tap.
 */
package com.cydevia.app.ecotkeyboard.EmojiView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydevia.app.ecot.R;
import com.cydevia.app.ecotkeyboard.Interfaces.EmojiSelection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Emoji Adapter responsible for inflating emojis to the recyclerview
 */

public class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

    /**
     * Asset file names; some appear in more than one category, such as "fly_eddie.png" in Eddie
     * and ECOT, so the joined default list repeats them.
     */
    private String[] eddieList = { "angry_eddie.png", "award_eddie.png", "eddie_flag.png", "fly_eddie.png", "proud_eddie.png", "singing_eddie.png", "smile_eddie.png"};
    private String[] ECOTList = { "desktop.png", "eddie_flag.png", "emoji_apple.png", "emoji_logo.png", "emoji_mobile.png", "fly_eddie.png", "football_helmet.png",
                                    "football.png", "laptop.png", "mobile.png", "ohio_outline.png", "proud_eddie.png", "singing_eddie.png", "smile_eddie.png", "tablet.png"};
    private String[] techList = {"calculator.png", "desktop.png", "emoji_mobile.png", "headset.png", "laptop.png", "mobile.png", "mouse.png", "tablet.png"};
    private String[] sportsList = {"baseball.png", "basketball.png", "football.png", "football_helmet.png", "shoe.png", "soccer.png"};
    private String[] schoolList = {"a.png", "apple.png", "award.png", "calculator.png", "clock.png", "globe.png", "grad_cap.png", "paint_art.png", "science_flask.png"};
    /**
     * Starts empty, so getItemCount returns 0 until setEmojiAdapter is called.
     */
    private List<String> emojiList = new ArrayList<>();
    public Context context;
    public EmojiSelection emojiSelectionListener;

    public EmojiAdapter(Context context){
        this.context = context;
    }

    /**
     * Returns this so calls can chain. Named categories get fixed-size Arrays.asList views of the
     * arrays. Any other string, such as "All", builds 7+15+8+6+9 = 45 entries.
     */
    public EmojiAdapter setEmojiAdapter(String category){
        // Only the default branch uses this growable list, because addAll on an Arrays.asList view
        // would throw UnsupportedOperationException; a null category throws NullPointerException
        // at the switch.
        emojiList = new ArrayList<>();
        switch (category){
            case "Eddie":
                emojiList = Arrays.asList(eddieList);
                break;

            case "ECOT":
                emojiList = Arrays.asList(ECOTList);
                break;

            case "Technology":
                emojiList = Arrays.asList(techList);
                break;

            case "Sports":
                emojiList = Arrays.asList(sportsList);
                break;

            case "School":
                emojiList = Arrays.asList(schoolList);
                break;

            default:
                emojiList.addAll(Arrays.asList(eddieList));
                emojiList.addAll(Arrays.asList(ECOTList));
                emojiList.addAll(Arrays.asList(techList));
                emojiList.addAll(Arrays.asList(sportsList));
                emojiList.addAll(Arrays.asList(schoolList));
        }
        // Makes the RecyclerView rebind every item against the new list.
        notifyDataSetChanged();
        return this;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.emoji_view, parent,false);
        return new EmojiViewHolder(v);
    }





    @Override
    public void onBindViewHolder(EmojiViewHolder holder, final int position) {
        InputStream is = null;
        AssetManager am = context.getAssets();
        // If the asset cannot be opened, the exception is printed, is stays null and binding goes
        // on.
        try{
            is = am.open(emojiList.get(position));
        }
        catch (IOException e){e.printStackTrace();}
        holder.image.setImageBitmap(BitmapFactory.decodeStream(is));
        // The stream is closed once the bitmap has been decoded, on each bind.
        try{
            if (is != null) {
                is.close();
            }
        }
        catch (IOException e){e.printStackTrace();}

        // Set again on each bind because holders are recycled; the tap reports the name at the
        // position this holder was last bound to.
        holder.setOnClickListener(new EmojiViewHolder.EmojiClickListener(){
            public void onClick(View caller){
                emojiSelectionListener.emojiSelection(emojiList.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return emojiList.size();
    }

}
