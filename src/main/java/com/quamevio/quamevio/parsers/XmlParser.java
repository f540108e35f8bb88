/*
 * Turns XML response bodies into model objects. It produces lists of mixes, track listings, DJs,
 * comments, error messages and ids, or a single mix, DJ, user, rating or ratings record. Every
 * parse method gets a namespace-aware pull parser from one of the two factory helpers at the
 * bottom, then walks the events in a loop and copies the text of known element names into setters.
 * parseMixes, parseTrackListing, parseDjs and parseComments keep a current object: a new one
 * replaces it at its wrapper start tag, and it is appended when the matching end tag closes. Those
 * four and parseRatings stop at the RMRResponse end tag. Empty texts are skipped, and most
 * unparseable numbers are printed and ignored, leaving the model's default.
 */
package com.quamevio.quamevio.parsers;

import com.quamevio.quamevio.models.RMRDj;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixComment;
import com.quamevio.quamevio.models.RMRMixRating;
import com.quamevio.quamevio.models.RMRMixTrack;
import com.quamevio.quamevio.models.RMRMixTrackListing;
import com.quamevio.quamevio.models.RMRRatings;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static parse methods and one constant; each call builds its own parser, so no parsing
 * state is shared between calls.
 */
public class XmlParser {
    /**
     * Simple name of this class, usable as a log tag.
     */
    public final static String LOG_TAG = XmlParser.class.getSimpleName();
    
    /**
     * Returns the comma-separated values inside the element named by id, split on commas with no
     * trimming, so "3, 7" gives "3" and " 7". When the element occurs more than once, each
     * non-empty occurrence replaces the list, so only the last one counts. A match yields a
     * fixed-size list from Arrays.asList; with no match, or only empty text, the empty ArrayList
     * created here is returned.
     */
    public static List<String> parseIds(String xml, String id) throws XmlPullParserException, IOException {
        List<String> allIds = new ArrayList<String>();

        // Get Xml Pull Parser
        XmlPullParser xpp = getXmlPullParser(xml);

        // next() steps past START_DOCUMENT, which needs no handling because the loop only reacts
        // to start tags.
        int eventType = xpp.next();

        String finalId;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if(id.equals(xpp.getName())) {
                    // nextText leaves the parser on this element's end tag, so the next() at the
                    // bottom of the loop continues after the element.
                    finalId = xpp.nextText();
                    if(finalId != null && !finalId.equals("")) {
                        String[] ids = finalId.split(",");
                        // String.split drops trailing empty strings, so "1,2," gives two ids
                        // rather than three.
                        allIds = Arrays.asList(ids);
                    }
                }
            }
            eventType = xpp.next();
        }

        return allIds;
    }
    
    /**
     * Collects one RMRMix per Mix element. A fresh mix is made at each Mix start tag and added at
     * its end tag, so child fields seen between them land on that mix. Fields outside any Mix
     * element go to the initial placeholder, which is added only if a Mix end tag follows. Parsing
     * stops at the RMRResponse end tag, and anything after it is ignored.
     */
    public static List<RMRMix> parseMixes(String xml) throws XmlPullParserException, IOException {
        boolean done = false;
        List<RMRMix> allMixes = new ArrayList<RMRMix>();

        // Placeholder so the setters below never act on null, even when field tags come before the
        // first Mix start tag.
        RMRMix mix = new RMRMix();

        // Get Xml Pull Parser
        XmlPullParser xpp = getXmlPullParser(xml);

        // The first event is START_DOCUMENT; the switch passes over it and over text events.
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT && !done) {

            // getName is null for START_DOCUMENT and text events, but name is only dereferenced in
            // the two tag cases, where it is set.
            String name = xpp.getName();

            // Switch Event Type
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // New Mix Found
                    if (name.equals("Mix")) {
                        mix = new RMRMix();
                    }

                    // Each field reads its text with nextText, which leaves the parser on that
                    // element's end tag; next() then skips that end tag, so it never reaches the
                    // END_TAG case. A non-numeric id prints its stack trace and leaves the mix id
                    // at the model default.
                    if (name.equals("mix_id")) {
                        String mixId = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixId)) {
                           try {
                                mix.setMixId(Integer.parseInt(mixId));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (name.equals("mix_title")) {
                        String mixTitle = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixTitle)) {
                            mix.setMixTitle(mixTitle);
                        }
                    }
                    if (name.equals("mix_file")) {
                        String mixFile = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixFile)) {
                            mix.setMixAudioFile(mixFile);
                        }
                    }
                    if (name.equals("mix_stream_file")) {
                        String mixStreamFile = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixStreamFile)) {
                            mix.setMixStreamFile(mixStreamFile);
                            // Convert aac to ogg file
                            String mixOgg = mixStreamFile.replace(".aac", ".ogg");
                            mix.setMixOggFile(mixOgg);
                        }
                    }
                    if (name.equals("mix_sample_file")) {
                        String mixSampleFile = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixSampleFile)) {
                            mix.setMixSampleFile(mixSampleFile);
                        }
                    }
                    if (name.equals("mix_art")) {
                        String mixArt = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixArt)) {
                            // Art paths are stored exactly as received here, whereas parseMix
                            // prefixes them with the media CDN host.
                            mix.setMixArt(mixArt);
                        }
                    }
                    if (name.equals("mix_art_hires")) {
                        String mixArtHiRes = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixArtHiRes)) {
                            mix.setMixArtHiRes(mixArtHiRes);
                        }
                    }
                    if (name.equals("mix_genres")) {
                        String mixGenres = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixGenres)) {
                            mix.setMixGenres(mixGenres);
                        }
                    }
                    if (name.equals("mix_dj_id")) {
                        String mixDjId = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixDjId)) {
                            // The DJ id is kept as text on the mix, unlike the integer id that
                            // parseDj stores on an RMRDj.
                            mix.setMixDjId(mixDjId);
                        }
                    }
                    if (name.equals("mix_dj")) {
                        String mixDj = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixDj)) {
                            mix.setMixDjName(mixDj);
                        }
                    }
                    if (name.equals("mix_bpm")) {
                        String mixBpm = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixBpm)) {
                            // BPM, length and their class fields are stored as raw text; none of
                            // them is parsed to a number.
                            mix.setMixBpm(mixBpm);
                        }
                    }
                    if (name.equals("mix_bpm_class")) {
                        String mixBpmClass = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixBpmClass)) {
                            mix.setMixBpmClass(mixBpmClass);
                        }
                    }
                    if (name.equals("mix_length")) {
                        String mixLength = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixLength)) {
                            mix.setMixLength(mixLength);
                        }
                    }
                    if (name.equals("mix_length_class")) {
                        String mixLengthClass = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixLengthClass)) {
                            mix.setMixLengthClass(mixLengthClass);
                        }
                    }
                    if (name.equals("mix_description")) {
                        String mixDescription = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixDescription)) {
                            mix.setMixDescription(mixDescription);
                        }
                    }
                    if (name.equals("explicitlyrics")) {
                        String mixExplicitLyrics = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixExplicitLyrics)) {
                            try {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; "yes" or "1" give false.
                                mix.setMixExplicitLyrics(Boolean.parseBoolean(mixExplicitLyrics.toLowerCase()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (name.equals("subscription_level")) {
                        String mixSubLevel = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixSubLevel)) {
                            try {
                                mix.setMixSubscriptionLevel(Integer.parseInt(mixSubLevel));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (name.equals("mix_rating")) {
                        String mixRating = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixRating)) {
                            try {
                                // Parsed as a double, so "4.5" stores 4.5, while vote counts below
                                // are parsed as integers.
                                mix.setMixRating(Double.parseDouble(mixRating));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (name.equals("number_votes")) {
                        String mixVotes = xpp.nextText();
                        if(StringUtil.isNotEmpty(mixVotes)) {
                            try {
                                mix.setMixVotes(Integer.parseInt(mixVotes));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Reaching the RMRResponse end tag ends the loop even if more events follow.
                    if (name.equals("RMRResponse")) {
                        done = true;
                    } else if (name.equals("Mix")) {
                        // The same mix object stays current until the next Mix start tag, so each
                        // Mix element contributes exactly one entry only when every end tag has
                        // its own start tag.
                        allMixes.add(mix);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return allMixes;
    }
    
    /**
     * Builds one RMRMixTrackListing per mix_tracklisting element, each holding the tracks closed
     * inside it. The listing id comes from the element's id attribute, and a non-numeric id is not
     * caught, so NumberFormatException leaves this method. Tracks are added to the current list at
     * each track end tag, and the list is attached to the listing when mix_tracklisting closes.
     */
    public static List<RMRMixTrackListing> parseTrackListing(String xml) throws XmlPullParserException, IOException {
        boolean done = false;
        List<RMRMixTrackListing> allTracks = new ArrayList<RMRMixTrackListing>();
        
        // These placeholders keep the setters and add calls non-null for tags that appear before
        // their wrapper start tag.
        ArrayList<RMRMixTrack> mixTracks = new ArrayList<RMRMixTrack>();
        RMRMixTrackListing mixTrackListing = new RMRMixTrackListing();
        RMRMixTrack mixTrack = new RMRMixTrack();
        
        // Get Xml Pull Parser
        XmlPullParser xpp = getXmlPullParser(xml);

        int eventType = xpp.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT && !done) {

            String name = xpp.getName();
            // Read on every event but used only at a mix_tracklisting start tag.
            String id = xpp.getAttributeValue(null, "id");
            
            // Switch Event Type
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                // New Mix Track Listing Found
                if(name.equals("mix_tracklisting")) {
                    mixTrackListing = new RMRMixTrackListing();
                    if(id != null) {
                        // Set Id of Mix
                        mixTrackListing.setId(Integer.parseInt(id));
                    }
                    // A new list per listing keeps the tracks of different mixes apart; the
                    // previous listing keeps its own list reference.
                    mixTracks = new ArrayList<RMRMixTrack>();
                }

                // New Mix Track Found
                if (name.equals("track")) {
                    mixTrack = new RMRMixTrack();
                }

                // Track fields go to the track opened by the latest track start tag, or to the
                // placeholder if none has opened yet.
                if (name.equals("track_number")) {
                   String trackIndex = xpp.nextText();
                   if(StringUtil.isNotEmpty(trackIndex)) {
                       try {
                           // A bad track number prints its stack trace and leaves the index at the
                           // model default; parseMix handles this tag differently.
                           mixTrack.setTrackIndex(Integer.parseInt(trackIndex));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                   }
                }
                if (name.equals("track_title")) {
                    String trackTitle = xpp.nextText();
                    if(StringUtil.isNotEmpty(trackTitle)) {
                       mixTrack.setTrackTitle(trackTitle);
                    }
                }
                if (name.equals("trackartist")) {
                    String trackArtist = xpp.nextText();
                    if(StringUtil.isNotEmpty(trackArtist)) {
                        mixTrack.setTrackArtist(trackArtist);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                if (name.equals("RMRResponse")) {
                    done = true;
                } else if (name.equals("mix_tracklisting")) {
                    // Add Tracks to Track Listing
                    mixTrackListing.setRMRMixTracks(mixTracks);
                    // A listing is attached to its tracks and added only at its own end tag.
                    allTracks.add(mixTrackListing);
                } else if (name.equals("track")) {
                    mixTracks.add(mixTrack);
                }
                break;
            }
            eventType = xpp.next();
        }
        return allTracks;
    }
    
    /**
     * Reads a single mix and its track list from the xml string or, when that is null, from the
     * stream; with both null it returns null. Unlike the switch-based parsers, it never stops
     * early and applies every matching tag in the whole document, so a later duplicate tag
     * overwrites an earlier value. Art paths get the media CDN host prepended, both mix_art_hires
     * and mix_art_hi_res fill the hi-res art, and track fields count only between a track start
     * tag and its end tag.
     */
    public static RMRMix parseMix(String xml, InputStream xmlDoc) throws XmlPullParserException, IOException {
        RMRMix mix = new RMRMix();

        XmlPullParser xpp;

        if (xml != null) {
            xpp = getXmlPullParser(xml);
        } else if (xmlDoc != null) {
            // The stream is used only when xml is null, so a non-null string takes precedence even
            // if a stream is also passed.
            xpp = getXmlPullParserFromFile(xmlDoc);
        } else {
            return null;
        }

        ArrayList<RMRMixTrack> tracks = new ArrayList<RMRMixTrack>();
        RMRMixTrack track = null;

        // All the ifs below test the same event. After one of them calls nextText, the parser sits
        // on that element's end tag, which has the same name, while eventType still says
        // START_TAG, so no later if in this pass matches.
        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "mix_id".equals(xpp.getName())) {
                String mixId = xpp.nextText();
                if(StringUtil.isNotEmpty(mixId)) {
                    try {
                        mix.setMixId(Integer.parseInt(mixId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_title".equals(xpp.getName())) {
                String mixTitle = xpp.nextText();
                if(StringUtil.isNotEmpty(mixTitle)) {
                    mix.setMixTitle(mixTitle);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_file".equals(xpp.getName())) {
                String mixFile = xpp.nextText();
                if(StringUtil.isNotEmpty(mixFile)) {
                    mix.setMixAudioFile(mixFile);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_stream_file".equals(xpp.getName())) {
                String mixStreamFile = xpp.nextText();
                if(StringUtil.isNotEmpty(mixStreamFile)) {
                    mix.setMixStreamFile(mixStreamFile);
                    // Convert aac to ogg file
                    String mixOgg = mixStreamFile.replace(".aac", ".ogg");
                    mix.setMixOggFile(mixOgg);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_sample_file".equals(xpp.getName())) {
                String mixSampleFile = xpp.nextText();
                if(StringUtil.isNotEmpty(mixSampleFile)) {
                    mix.setMixSampleFile(mixSampleFile);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_art".equals(xpp.getName())) {
                String mixArt = xpp.nextText();
                if(StringUtil.isNotEmpty(mixArt)) {
                    // A relative path such as "art/x.jpg" is stored as the CDN host followed by
                    // that path; the value is prefixed whatever it contains.
                    mix.setMixArt("http://media-cdn.example/" + mixArt);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_art_hires".equals(xpp.getName())) {
                String mixArtHiRes = xpp.nextText();
                if(StringUtil.isNotEmpty(mixArtHiRes)) {
                    mix.setMixArtHiRes("http://media-cdn.example/" + mixArtHiRes);
                }
            }
            // Alternate spelling of the hi-res art tag; whichever of the two comes later in the
            // document wins.
            if (eventType == XmlPullParser.START_TAG && "mix_art_hi_res".equals(xpp.getName())) {
                String mixArtHiRes = xpp.nextText();
                if(StringUtil.isNotEmpty(mixArtHiRes)) {
                    mix.setMixArtHiRes("http://media-cdn.example/" + mixArtHiRes);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_genres".equals(xpp.getName())) {
                String mixGenres = xpp.nextText();
                if(StringUtil.isNotEmpty(mixGenres)) {
                    mix.setMixGenres(mixGenres);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_dj_id".equals(xpp.getName())) {
                String mixDjId = xpp.nextText();
                if(StringUtil.isNotEmpty(mixDjId)) {
                    mix.setMixDjId(mixDjId);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_dj".equals(xpp.getName())) {
                String mixDj = xpp.nextText();
                if(StringUtil.isNotEmpty(mixDj)) {
                    mix.setMixDjName(mixDj);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_bpm".equals(xpp.getName())) {
                String mixBpm = xpp.nextText();
                if(StringUtil.isNotEmpty(mixBpm)) {
                    mix.setMixBpm(mixBpm);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_bpm_class".equals(xpp.getName())) {
                String mixBpmClass = xpp.nextText();
                if(StringUtil.isNotEmpty(mixBpmClass)) {
                    mix.setMixBpmClass(mixBpmClass);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_length".equals(xpp.getName())) {
                String mixLength = xpp.nextText();
                if(StringUtil.isNotEmpty(mixLength)) {
                    mix.setMixLength(mixLength);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_length_class".equals(xpp.getName())) {
                String mixLengthClass = xpp.nextText();
                if(StringUtil.isNotEmpty(mixLengthClass)) {
                    mix.setMixLengthClass(mixLengthClass);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_description".equals(xpp.getName())) {
                String mixDescription = xpp.nextText();
                if(StringUtil.isNotEmpty(mixDescription)) {
                    mix.setMixDescription(mixDescription);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "explicitlyrics".equals(xpp.getName())) {
                String mixExplicitLyrics = xpp.nextText();
                if(StringUtil.isNotEmpty(mixExplicitLyrics)) {
                    try {
                        mix.setMixExplicitLyrics(Boolean.parseBoolean(mixExplicitLyrics.toLowerCase()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // mix_downloads and mix_price are read only by this method, not by parseMixes.
            if (eventType == XmlPullParser.START_TAG && "mix_downloads".equals(xpp.getName())) {
                String mixDownloads = xpp.nextText();
                if(StringUtil.isNotEmpty(mixDownloads)) {
                    try {
                        mix.setMixDownloads(Integer.parseInt(mixDownloads));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && "subscription_level".equals(xpp.getName())) {
                String mixSubLevel = xpp.nextText();
                if(StringUtil.isNotEmpty(mixSubLevel)) {
                    try {
                        mix.setMixSubscriptionLevel(Integer.parseInt(mixSubLevel));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_price".equals(xpp.getName())) {
                String mixPrice = xpp.nextText();
                if(StringUtil.isNotEmpty(mixPrice)) {
                    mix.setMixPrice(mixPrice);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "mix_rating".equals(xpp.getName())) {
                String mixRating = xpp.nextText();
                if(StringUtil.isNotEmpty(mixRating)) {
                    try {
                        mix.setMixRating(Double.parseDouble(mixRating));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && "number_votes".equals(xpp.getName())) {
                String mixVotes = xpp.nextText();
                if(StringUtil.isNotEmpty(mixVotes)) {
                    try {
                        mix.setMixVotes(Integer.parseInt(mixVotes));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && "track".equals(xpp.getName())) {
                // track stays null outside track elements, so the track field tags below are
                // ignored unless a track start tag has opened one.
                track = new RMRMixTrack();
            }
            if (eventType == XmlPullParser.START_TAG && "track_number".equals(xpp.getName())) {
                if (track != null) {
                    // This parse has no catch, so empty or non-numeric text throws
                    // NumberFormatException out of parseMix.
                    track.setTrackIndex(Integer.parseInt(xpp.nextText()));
                }
            }
            if (eventType == XmlPullParser.START_TAG && "track_title".equals(xpp.getName())) {
                if (track != null) {
                    // Title and artist are stored as read, without the isNotEmpty check applied to
                    // the mix fields.
                    track.setTrackTitle(xpp.nextText());
                }
            }
            if (eventType == XmlPullParser.START_TAG && "trackartist".equals(xpp.getName())) {
                if (track != null) {
                    track.setTrackArtist(xpp.nextText());
                }
            }

            // FINISHED A TRACK
            if (eventType == XmlPullParser.END_TAG && "track".equals(xpp.getName())) {
                if (track != null) {
                    // This end-tag check fires only when next() itself lands on a track end tag;
                    // setting track to null afterwards stops later field tags from editing a track
                    // that is already in the list.
                    tracks.add(track);
                    track = null;
                }
            }

            eventType = xpp.next();
        }

        // Add Track List to Mix
        mix.setMixTrackList(tracks);

        // The returned mix always carries a track list, which is empty when the document has no
        // complete track element.
        return mix;
    }

    /**
     * Reads one DJ from the xml string or, if that is null, from the stream, and returns null when
     * both are null. Every matching tag in the document is applied, and later ones overwrite
     * earlier values. Missing or empty tags leave the RMRDj fields at their defaults.
     */
    public static RMRDj parseDj(String xml, InputStream xmlDoc) throws XmlPullParserException, IOException {
        RMRDj dj = new RMRDj();

        XmlPullParser xpp;

        if (xml != null) {
            xpp = getXmlPullParser(xml);
        } else if (xmlDoc != null) {
            xpp = getXmlPullParserFromFile(xmlDoc);
        } else {
            return null;
        }

        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "dj_id".equals(xpp.getName())) {
                String djId = xpp.nextText();
                if(StringUtil.isNotEmpty(djId)) {
                    try {
                        // A non-numeric dj_id prints its stack trace and leaves the DJ id at the
                        // model default.
                        dj.setDjId(Integer.parseInt(djId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && "dj_name".equals(xpp.getName())) {
                String djName = xpp.nextText();
                if(StringUtil.isNotEmpty(djName)) {
                    dj.setDjName(djName);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "dj_image".equals(xpp.getName())) {
                String djImage = xpp.nextText();
                if(StringUtil.isNotEmpty(djImage)) {

                    // Prefix the CDN host unless the url already contains it
                    if(!djImage.contains("http://media-cdn.example/")) {
                        // A value that already contains the CDN host is kept as is; any other,
                        // e.g. "djs/a.jpg", becomes the host followed by "djs/a.jpg".
                        dj.setDjImage("http://media-cdn.example/" + djImage);
                    } else {
                        dj.setDjImage(djImage);
                    }

                }
            }
            if (eventType == XmlPullParser.START_TAG && "dj_bio".equals(xpp.getName())) {
                String djBio = xpp.nextText();
                if(StringUtil.isNotEmpty(djBio)) {
                    dj.setDjBio(djBio);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "dj_twitter".equals(xpp.getName())) {
                String djTwitter = xpp.nextText();
                if(StringUtil.isNotEmpty(djTwitter)) {
                    dj.setDjTwitter(djTwitter);
                }
            }
            if (eventType == XmlPullParser.START_TAG && "dj_facebook".equals(xpp.getName())) {
                String djFacebook = xpp.nextText();
                if(StringUtil.isNotEmpty(djFacebook)) {
                    dj.setDjFacebook(djFacebook);
                }
            }

            eventType = xpp.next();
        }

        return dj;
    }
    
    /**
     * Collects one RMRDj per Mix element, with the same scheme as parseMixes: a new object at each
     * Mix start tag, added at the Mix end tag, so each mix entry yields the DJ fields found inside
     * it. DJ tags outside any Mix fill the placeholder, which is returned only if a Mix end tag
     * follows. Parsing stops at the RMRResponse end tag.
     */
    public static List<RMRDj> parseDjs(String xml) throws XmlPullParserException, IOException {
        boolean done = false;
        List<RMRDj> allDjs = new ArrayList<RMRDj>();

        RMRDj rmrDj = new RMRDj();

        // Get Xml Pull Parser
        XmlPullParser xpp = getXmlPullParser(xml);

        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT && !done) {

            String name = xpp.getName();

            // Switch Event Type
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // New Mix Found
                    if (name.equals("Mix")) {
                        // The wrapper element is Mix, so a response with N mixes gives N DJs,
                        // including repeats when several mixes share a DJ.
                        rmrDj = new RMRDj();
                    }

                    if (name.equals("dj_id")) {
                        String djId = xpp.nextText();
                        if(StringUtil.isNotEmpty(djId)) {
                            try {
                                rmrDj.setDjId(Integer.parseInt(djId));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (name.equals("dj_name")) {
                        String djName = xpp.nextText();
                        if(StringUtil.isNotEmpty(djName)) {
                            rmrDj.setDjName(djName);
                        }
                    }
                    if (name.equals("dj_image")) {
                        String djImage = xpp.nextText();
                        if(StringUtil.isNotEmpty(djImage)) {
                            // Prefix the CDN host unless the url already contains it
                            if(!djImage.contains("http://media-cdn.example/")) {
                                rmrDj.setDjImage("http://media-cdn.example/" + djImage);
                            } else {
                                rmrDj.setDjImage(djImage);
                            }
                        }
                    }
                    if (name.equals("dj_bio")) {
                        String djBio = xpp.nextText();
                        if(StringUtil.isNotEmpty(djBio)) {
                            rmrDj.setDjBio(djBio);
                        }
                    }
                    if (name.equals("dj_twitter")) {
                        String djTwitter = xpp.nextText();
                        if(StringUtil.isNotEmpty(djTwitter)) {
                            rmrDj.setDjTwitter(djTwitter);
                        }
                    }
                    if (name.equals("dj_facebook")) {
                        String djFacebook = xpp.nextText();
                        if(StringUtil.isNotEmpty(djFacebook)) {
                            rmrDj.setDjFacebook(djFacebook);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("RMRResponse")) {
                        done = true;
                    } else if (name.equals("Mix")) {
                        allDjs.add(rmrDj);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return allDjs;
    }
    
    /**
     * Returns the rating sum and vote count from the rating_sum and number_votes elements,
     * scanning the whole document, so when either occurs more than once the last parseable value
     * wins. Missing, empty or unparseable values leave the model defaults.
     */
    public static RMRMixRating parseMixRating(String xml) throws XmlPullParserException, IOException {
        
        RMRMixRating mixRating = new RMRMixRating();
        
        XmlPullParser xpp = getXmlPullParser(xml);

        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "rating_sum".equals(xpp.getName())) {
                String ratingSum = xpp.nextText();
                if(StringUtil.isNotEmpty(ratingSum)) {
                    try {
                        mixRating.setRatingSum(Integer.parseInt(ratingSum));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && "number_votes".equals(xpp.getName())) {
                String ratingVotes = xpp.nextText();
                if(StringUtil.isNotEmpty(ratingVotes)) {
                    try {
                        mixRating.setRatingVotes(Integer.parseInt(ratingVotes));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            eventType = xpp.next();
        }
        
        return mixRating;
    }
    
    /**
     * For every Mix element, gathers its first attribute value, its rating_sum text and its
     * number_votes text into three comma-terminated strings; e.g. two mixes with ids 5 and 9 give
     * "5,9,". The strings are stored into the result only when the RMRResponse end tag is reached;
     * otherwise none of the result's setters is called. Positions in the three strings line up
     * only if every Mix has a non-empty sum and vote count, because empty texts append nothing.
     */
    public static RMRRatings parseRatings(String xml) throws XmlPullParserException, IOException {
        boolean done = false;
        RMRRatings allRatings = new RMRRatings();

        // Each string starts empty so that the first value needs no leading comma.
        String ratingIds = "";
        String ratingSum = "";
        String ratingVotes = "";

        // Get Xml Pull Parser
        XmlPullParser xpp = getXmlPullParser(xml);

        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT && !done) {

            String name = xpp.getName();

            // Switch Event Type
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // New Mix Found
                    if (name.equals("Mix")) {
                        // getAttributeValue(0) takes the first attribute whatever its name, so the
                        // id must be the first attribute on Mix.
                        String id = xpp.getAttributeValue(0);
                        ratingIds += id + ",";
                    }

                    if (name.equals("rating_sum")) {
                        String sum = xpp.nextText();
                        if(StringUtil.isNotEmpty(sum)) {
                            ratingSum += sum + ",";
                        }
                    }
                    if (name.equals("number_votes")) {
                        String votes = xpp.nextText();
                        if(StringUtil.isNotEmpty(votes)) {
                            ratingVotes += votes + ",";
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("RMRResponse")) {
                       done = true;
                       allRatings.setRatingIds(ratingIds);
                       allRatings.setRatingSum(ratingSum);
                       allRatings.setRatingVotes(ratingVotes);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return allRatings;
    }
    
    /**
     * Fills one RMRUser from every matching tag in the document, with later duplicates overwriting
     * earlier values. Dates, email, payment type and similar fields are stored as raw text. Only
     * user_id, prepaid_months, subscription_id and sub_months are parsed to ints, and a bad number
     * prints a stack trace and leaves that field at its default.
     */
    public static RMRUser parseUser(String xml) throws XmlPullParserException, IOException {
        
        RMRUser rmrUser = new RMRUser();

        XmlPullParser xpp = getXmlPullParser(xml);
                       
        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            // getName is called only after the START_TAG check, where it is non-null, so equals on
            // it cannot hit a null.
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("user_id")) {
                String userId = xpp.nextText();
                if(StringUtil.isNotEmpty(userId)) {
                    try {
                        rmrUser.setUserId(Integer.parseInt(userId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("username")) {
                String username = xpp.nextText();
                if(StringUtil.isNotEmpty(username)) {
                    rmrUser.setUsername(username);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("first_name")) {
                String firstName = xpp.nextText();
                if(StringUtil.isNotEmpty(firstName)) {
                    rmrUser.setFirstName(firstName);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("last_name")) {
                String lastName = xpp.nextText();
                if(StringUtil.isNotEmpty(lastName)) {
                    rmrUser.setLastName(lastName);
                }
            }
            // The match is case-sensitive, so only "Gender" with a capital G is read.
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Gender")) {
                String gender = xpp.nextText();
                if(StringUtil.isNotEmpty(gender)) {
                    rmrUser.setGender(gender);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("email")) {
                String email = xpp.nextText();
                if(StringUtil.isNotEmpty(email)) {
                    rmrUser.setEmail(email);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("register_date")) {
                String registerDate = xpp.nextText();
                if(StringUtil.isNotEmpty(registerDate)) {
                    rmrUser.setRegisterDate(registerDate);
                }
            }     
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("payment_type")) {
                String paymentType = xpp.nextText();
                if(StringUtil.isNotEmpty(paymentType)) {
                    rmrUser.setPaymentType(paymentType);
                }
            }        
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("prepaid_months")) {
                String prepaidMonths = xpp.nextText();
                if(StringUtil.isNotEmpty(prepaidMonths)) {
                    try {
                        rmrUser.setPrepaidMonths(Integer.parseInt(prepaidMonths));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("last_visit_date")) {
                String lastVisitDate = xpp.nextText();
                if(StringUtil.isNotEmpty(lastVisitDate)) {
                    rmrUser.setLastVisitDate(lastVisitDate);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("subscription_id")) {
                String subscriptionId = xpp.nextText();
                if(StringUtil.isNotEmpty(subscriptionId)) {
                    try {
                        // The subscription_id element feeds the subscription level setter.
                        rmrUser.setSubscriptionLevel(Integer.parseInt(subscriptionId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("expire_date")) {
                String expireDate = xpp.nextText();
                if(StringUtil.isNotEmpty(expireDate)) {
                    rmrUser.setExpireDate(expireDate);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("sub_months")) {
                String subMonths = xpp.nextText();
                if(StringUtil.isNotEmpty(subMonths)) {
                    try {
                        rmrUser.setSubscriptionMonths(Integer.parseInt(subMonths));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("start_date")) {
                String startDate = xpp.nextText();
                if(StringUtil.isNotEmpty(startDate)) {
                    rmrUser.setSubscriptionStartDate(startDate);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("subscription_downloads")) {
                String subscriptionDownloads = xpp.nextText();
                if(StringUtil.isNotEmpty(subscriptionDownloads)) {
                    rmrUser.setSubscriptionsDownloads(subscriptionDownloads);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("mix_access")) {
                String mixAccess = xpp.nextText();
                if(StringUtil.isNotEmpty(mixAccess)) {
                    rmrUser.setMixAccess(mixAccess);
                }
            }
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("cohorts")) {
                String cohorts = xpp.nextText();
                if(StringUtil.isNotEmpty(cohorts)) {
                    rmrUser.setCohortIds(cohorts);
                }
            }

            eventType = xpp.next();

        }

        return rmrUser;
    }
    
    /**
     * Returns the text of every non-empty error element in document order, or an empty list when
     * there is none; malformed XML throws instead.
     */
    public static List<String> parseRMRError(String xml) throws XmlPullParserException, IOException {

        List<String> error = new ArrayList<String>();

        XmlPullParser xpp = getXmlPullParser(xml);

        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "error".equals(xpp.getName())) {
                String errorMsg = xpp.nextText();
                if(StringUtil.isNotEmpty(errorMsg)) {
                    error.add(errorMsg);
                }
            }
            eventType = xpp.next();
        }

        return error;
    }
    
    /**
     * Returns the last parseable user_id in the document, or -1 when none is present or every
     * value fails to parse; e.g. "42" gives 42, while "abc" keeps -1.
     */
    public static int parseUserId(String xml) throws IOException, XmlPullParserException {

        int userId = -1;

        XmlPullParser xpp = getXmlPullParser(xml);

        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "user_id".equals(xpp.getName())) {
                String uId = xpp.nextText();
                if(StringUtil.isNotEmpty(uId)) {
                    try {
                        userId = Integer.parseInt(uId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            eventType = xpp.next();
        }

        return userId;
    }
    
    /**
     * Collects one RMRMixComment per comment element, created at its start tag and added at its
     * end tag, and stops at the RMRResponse end tag. user_id is kept as text, while comment_number
     * and mix_id are parsed to ints. Fields outside a comment element go to the placeholder.
     */
    public static ArrayList<RMRMixComment> parseComments(String xml) throws XmlPullParserException, IOException {
        
        boolean done = false;
        ArrayList<RMRMixComment> allComments = new ArrayList<RMRMixComment>();

        RMRMixComment mixComment = new RMRMixComment();

        // Get Xml Pull Parser
        XmlPullParser xpp = getXmlPullParser(xml);

        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT && !done) {

            String name = xpp.getName();

            // Switch Event Type
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // New Comment Found
                    if (name.equals("comment")) {
                        mixComment = new RMRMixComment();
                    }

                    if (name.equals("comment_number")) {
                        String commentNumber = xpp.nextText();
                        if(StringUtil.isNotEmpty(commentNumber)) {
                            try {
                                mixComment.setCommentNumber(Integer.parseInt(commentNumber));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (name.equals("username")) {
                        String username = xpp.nextText();
                        if(StringUtil.isNotEmpty(username)) {
                            mixComment.setUserName(username);
                        }
                    }
                    if (name.equals("user_id")) {
                        String userId = xpp.nextText();
                        if(StringUtil.isNotEmpty(userId)) {
                           mixComment.setUserId(userId);
                        }
                    }
                    if (name.equals("mix_id")) {
                        String mix = xpp.nextText();
                        if(StringUtil.isNotEmpty(mix)) {
                            try {
                                mixComment.setMixId(Integer.parseInt(mix));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (name.equals("comment_text")) {
                        String text = xpp.nextText();
                        if(StringUtil.isNotEmpty(text)) {
                            mixComment.setCommentText(text);
                        }
                    }
                    if (name.equals("comment_date")) {
                        String date = xpp.nextText();
                        if(StringUtil.isNotEmpty(date)) {
                            mixComment.setCommentDate(date);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("RMRResponse")) {
                        done = true;
                    } else if (name.equals("comment")) {
                        // The same comment object stays current until the next comment start tag
                        // replaces it.
                        allComments.add(mixComment);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        
        return allComments;
    }

    /**
     * Creates a fresh pull parser over the string through a StringReader; a null xml makes the
     * StringReader constructor throw NullPointerException. Failure to find or create a parser
     * implementation surfaces as XmlPullParserException.
     */
    public static XmlPullParser getXmlPullParser(String xml) throws XmlPullParserException {

        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        // With namespace processing on, getName returns the local name, so prefixed tags still
        // match the plain names compared in the parse methods.
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser xpp = xmlPullParserFactory.newPullParser();
        xpp.setInput(new StringReader(xml));

        return xpp;
    }

    public static XmlPullParser getXmlPullParserFromFile(InputStream xml) throws XmlPullParserException {

        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser xpp = xmlPullParserFactory.newPullParser();
        // Passing null as the encoding lets the parser detect it from the XML declaration or byte
        // order mark; otherwise the setup is the same as getXmlPullParser.
        xpp.setInput(xml, null);

        return xpp;
    }
}
