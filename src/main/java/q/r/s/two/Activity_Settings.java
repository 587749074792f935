/*
 * Shows a fixed five-row settings list, one row each for images, videos, audios, PDF and other
 * files, each with an On/Off indicator read from SettingsPrefs. onCreate inflates the layout,
 * wires the back button, attaches SettingsAdapter and then fills the title and subtitle lists that
 * the adapter reads by row position. Each bound row gets a click listener. When an AppManager flag
 * chosen by row is set, the listener flips the stored preference and redraws the indicator in
 * place; otherwise it asks AppManager to show an interstitial with ids from ConfigValues. The
 * activity and its inner adapter share titles, subtitles and toggleStates through the outer
 * instance.
 */
package q.r.s.two;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Its fields are set up in onCreate and then read by the inner SettingsAdapter, both when rows
 * bind and when a row is clicked.
 */
public class Activity_Settings extends android.support.v7.app.AppCompatActivity{
    ImageView backButton;
    /**
     * titles and subtitles are parallel lists: index i of each belongs to list row i, so both must
     * be filled in the same order and to the same length.
     */
    ArrayList<String> titles;
    ArrayList<String> subtitles;
    TextView headerText;
    /**
     * Holds one flag per row, true for On and false for Off, updated on each tap that changes a
     * setting. The list exists from construction so onCreate can fill it before any click.
     */
    ArrayList<Boolean> toggleStates = new ArrayList<>();
    ListView settingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDelegate() is called right after super.onCreate and before setContentView, so anything
        // it prepares exists before the layout is inflated.
        getDelegate();

        setContentView(R.layout.activity_settings);

        // AppManager is initialised here with the resources and this activity, before any row
        // binds or any click reads the AppManager flags or asks it for an interstitial.
        AppManager.getInstance().init(getResources(),this);

        backButton = (ImageView) findViewById(R.id.back_btn);
        settingsList = (ListView) findViewById(R.id.settings);
        // The back arrow only finishes this activity; nothing is saved on exit because each tap
        // has already committed its preference.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        headerText = (TextView) findViewById(R.id.logoheader);
        headerText.setText("Settings");

        // The adapter is attached before titles and subtitles are filled. getView reads them only
        // when the list lays out its rows, so both lists must hold five entries by then.
        SettingsAdapter settAdapter = new SettingsAdapter();
        settingsList.setAdapter(settAdapter);

        titles = new ArrayList<String>();
        subtitles = new ArrayList<String>();
        // This order fixes what each row means in getView and the click handler: position 0 is
        // Images, 1 Videos, 2 Audios, 3 Pdf and 4 Others.
        titles.add("Images");
        titles.add("Videos");
        titles.add("Audios");
        titles.add("Pdf");
        titles.add("Others");

        subtitles.add("Jpg,png,tig,etc.");
        subtitles.add("mp4,3gp,avi,etc");
        subtitles.add("mp3,mp4,3gp,etc");
        subtitles.add("pdf only");
        subtitles.add("docs,app,txt,etc");

        // toggleStates.set(position, ...) needs the index to exist already, so ten true slots are
        // appended up front, enough for positions 0 to 4. add(i, true) with i equal to the current
        // size appends at the end.
        try {
            for (int i = 0; i < 10; i++) {
                toggleStates.add(i, true);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Adapter with a fixed row count. Its labels come from titles and subtitles by position, and
     * its On/Off state is read from SettingsPrefs on every bind.
     */
    final class SettingsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count is fixed at five and must not exceed the length of titles or subtitles, or
            // titles.get(position) throws IndexOutOfBoundsException.
            return 5;
        }

        @Override
        public Object getItem(int i) {
            // Rows have no backing item object, so every row reports null here and 0 as its id.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder captured;
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.settingslistitem, null);
                ViewHolder holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.filetitle);
                holder.subtitle = (TextView) convertView.findViewById(R.id.filesubitem);
                holder.smallText = (TextView) convertView.findViewById(R.id.smalltext);
                holder.toggleText = (TextView) convertView.findViewById(R.id.onoff);
                holder.radio = (ImageView) convertView.findViewById(R.id.radio);
                holder.toggleLayout = (LinearLayout) convertView.findViewById(R.id.onooflay);
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.item_left_lay);
                holder.cardLayout = (LinearLayout) convertView.findViewById(R.id.card_lay);
                // Storing the holder as the tag lets later calls for this recycled view skip the
                // findViewById lookups.
                convertView.setTag(holder);
                captured = holder;
            }
            else {
                captured = (ViewHolder) convertView.getTag();
            }

            String title = titles.get(position);
            captured.title.setText(title);

            String subtitle = subtitles.get(position);
            captured.subtitle.setText(subtitle);



            // Each row reads its own preference. An empty stored value, which is also the default
            // for an unset key, shows On, and any other value shows Off. Example: on a fresh
            // install getImages() returns the default, so row 0 shows the on image and "On"; after
            // a tap stores "true" it shows Off.
            if(position == 0){
                if(SettingsPrefs.getInstance().getImages().equals("")){
                    captured.radio.setImageResource(R.drawable.on);
                    captured.toggleText.setText("On");
                    captured.toggleText.setTextColor(Color.BLACK);
                } else {
                    captured.radio.setImageResource(R.drawable.off);
                    captured.toggleText.setText("Off");
                    captured.toggleText.setTextColor(Color.BLACK);
                }

                // setTextSize(float) takes scaled pixels, so the label is 18sp on every row, and
                // the small text view stays hidden on all five rows.
                captured.toggleText.setTextSize(18);
                captured.smallText.setVisibility(View.GONE);
            } else if(position == 1){
                if(SettingsPrefs.getInstance().getVideoChanges().equals("")) {
                    captured.radio.setImageResource(R.drawable.on);
                    captured.toggleText.setText("On");
                    captured.toggleText.setTextColor(Color.BLACK);
                } else {
                    captured.radio.setImageResource(R.drawable.off);
                    captured.toggleText.setText("Off");
                    captured.toggleText.setTextColor(Color.BLACK);
                }

                captured.toggleText.setTextSize(18);
                captured.smallText.setVisibility(View.GONE);
            } else if(position == 2){
                if(SettingsPrefs.getInstance().getAudioChanges().equals("")) {
                    captured.radio.setImageResource(R.drawable.on);
                    captured.toggleText.setText("On");
                    captured.toggleText.setTextColor(Color.BLACK);
                } else {
                    captured.radio.setImageResource(R.drawable.off);
                    captured.toggleText.setText("Off");
                    captured.toggleText.setTextColor(Color.BLACK);
                }

                captured.toggleText.setTextSize(18);
                captured.smallText.setVisibility(View.GONE);
            } else if(position == 3){
                if(SettingsPrefs.getInstance().getPdfChanges().equals("")) {
                    captured.radio.setImageResource(R.drawable.on);
                    captured.toggleText.setText("On");
                    captured.toggleText.setTextColor(Color.BLACK);
                } else {
                    captured.radio.setImageResource(R.drawable.off);
                    captured.toggleText.setText("Off");
                    captured.toggleText.setTextColor(Color.BLACK);
                }

                captured.toggleText.setTextSize(18);
                captured.smallText.setVisibility(View.GONE);
            } else if(position == 4){

                if(SettingsPrefs.getInstance().getOthChanges().equals("")) {
                    captured.radio.setImageResource(R.drawable.on);
                    captured.toggleText.setText("On");
                    captured.toggleText.setTextColor(Color.BLACK);
                } else {
                    captured.radio.setImageResource(R.drawable.off);
                    captured.toggleText.setText("Off");
                }

                captured.toggleText.setTextSize(18);
                captured.smallText.setVisibility(View.GONE);
            }
            // A fresh listener replaces the old one on each bind and captures this call's position
            // and holder, so a click on a recycled view always acts on the row it currently shows.
            captured.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle flips only when the matching AppManager flag is true; otherwise
                    // the tap shows an interstitial and leaves the stored value unchanged.
                    if(position == 0) {
                        if (AppManager.getInstance().adsImage) {
                            // Tapping an On row (stored "") writes "true" and shows Off; tapping
                            // an Off row writes "" and shows On. Example: starting from "", the
                            // first tap stores "true" and toggleStates slot 0 becomes false; a
                            // second tap stores "" again and the slot returns to true.
                            if (SettingsPrefs.getInstance().getImages().equals("")) {
                                captured.radio.setImageResource(R.drawable.off);
                                captured.toggleText.setText("Off");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                // Positions 0 to 4 fall inside the ten pre-filled slots, so set()
                                // stays in range.
                                toggleStates.set(position, false);
                                SettingsPrefs.getInstance().setImages("true");
                            } else {
                                captured.radio.setImageResource(R.drawable.on);
                                captured.toggleText.setText("On");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, true);
                                SettingsPrefs.getInstance().setImages("");
                            }
                        } else {
                            // When the row's flag is false, the tap changes no setting and only
                            // requests an interstitial. The ad id argument depends on the row:
                            // adIdOn for row 0, adIdOther for row 2 and adIdVideo for rows 1, 3
                            // and 4.
                            AppManager.getInstance().showInterstitial(ConfigValues.getInstance().adIdOn, ConfigValues.getInstance().adUnitId, ConfigValues.getInstance().adUnitKey, ConfigValues.getInstance().adMode);
                        }
                    } else if(position == 1){
                        // Rows 1 to 4 repeat the row 0 pattern with their own SettingsPrefs getter
                        // and setter, and with the flag and ad id written in each branch.
                        if (AppManager.getInstance().adsVideo) {
                            if (SettingsPrefs.getInstance().getVideoChanges().equals("")) {
                                captured.radio.setImageResource(R.drawable.off);
                                captured.toggleText.setText("Off");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, false);
                                SettingsPrefs.getInstance().setVideoChanges("true");
                            } else {
                                captured.radio.setImageResource(R.drawable.on);
                                captured.toggleText.setText("On");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, true);
                                SettingsPrefs.getInstance().setVideoChanges("");
                            }
                        } else {
                            AppManager.getInstance().showInterstitial(ConfigValues.getInstance().adIdVideo, ConfigValues.getInstance().adUnitId, ConfigValues.getInstance().adUnitKey, ConfigValues.getInstance().adMode);
                        }
                    } else if(position == 2){
                        if (AppManager.getInstance().adsAudio) {
                            if (SettingsPrefs.getInstance().getAudioChanges().equals("")) {
                                captured.radio.setImageResource(R.drawable.off);
                                captured.toggleText.setText("Off");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, false);
                                SettingsPrefs.getInstance().setAudioChanges("true");
                            } else {
                                captured.radio.setImageResource(R.drawable.on);
                                captured.toggleText.setText("On");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, true);
                                SettingsPrefs.getInstance().setAudioChanges("");
                            }
                        } else {
                            AppManager.getInstance().showInterstitial(ConfigValues.getInstance().adIdOther, ConfigValues.getInstance().adUnitId, ConfigValues.getInstance().adUnitKey, ConfigValues.getInstance().adMode);
                        }
                    } else if(position == 3){
                        if (AppManager.getInstance().adsPdf) {
                            if (SettingsPrefs.getInstance().getPdfChanges().equals("")) {
                                captured.radio.setImageResource(R.drawable.off);
                                captured.toggleText.setText("Off");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, false);
                                SettingsPrefs.getInstance().setPdfChanges("true");
                            } else {
                                captured.radio.setImageResource(R.drawable.on);
                                captured.toggleText.setText("On");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, true);
                                SettingsPrefs.getInstance().setPdfChanges("");
                            }
                        } else {
                            AppManager.getInstance().showInterstitial(ConfigValues.getInstance().adIdVideo, ConfigValues.getInstance().adUnitId, ConfigValues.getInstance().adUnitKey, ConfigValues.getInstance().adMode);
                        }
                    } else if(position == 4) {
                        if (AppManager.getInstance().adsPdf) {
                            if (SettingsPrefs.getInstance().getOthChanges().equals("")) {
                                captured.radio.setImageResource(R.drawable.off);
                                captured.toggleText.setText("Off");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, false);
                                SettingsPrefs.getInstance().setOthChanges("true");
                            } else {
                                captured.radio.setImageResource(R.drawable.on);
                                captured.toggleText.setText("On");
                                captured.toggleText.setTextColor(Color.BLACK);
                                captured.toggleText.setTextSize(18);
                                toggleStates.set(position, true);
                                SettingsPrefs.getInstance().setOthChanges("");
                            }
                        } else {
                            AppManager.getInstance().showInterstitial(ConfigValues.getInstance().adIdVideo, ConfigValues.getInstance().adUnitId, ConfigValues.getInstance().adUnitKey, ConfigValues.getInstance().adMode);
                        }
                    }
                }
            });

            // The returned view is the inflated or recycled row, now carrying updated text,
            // indicator and click listener.
            return convertView;
        }
    }


    /**
     * Caches a row's child views, found once when the row is inflated and kept as that row's tag.
     * Being static, it holds no reference to the activity.
     */
    static final class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView toggleText;
        TextView smallText;
        ImageView radio;
        LinearLayout toggleLayout;
        LinearLayout leftLayout;
        LinearLayout cardLayout;
    }
}
