/*
 * Finds image URLs for an artist name by chaining public web services. getArtistImages searches
 * MusicBrainz and takes the first artist's id, then getArtistImageURL reads that artist's URL
 * relations. Image relations that point at Wikimedia become thumbnail URLs directly. Wikidata
 * relations go through getWikiImageURL, which reads the entity's P18 claim and turns its file name
 * into a thumbnail URL. Each request builds its own Retrofit instance and runs synchronously with
 * execute(), so the whole chain blocks the calling thread. getArtistImages catches any Throwable,
 * reports it through BPUtils.reportError and returns an empty list.
 */
package com.ixvivio.bpcommon.musicbrainz;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class MusicBrainzService {

    private static final String tag = "MBService";

    public static List<String> getArtistImages(String artistString) {
        try {
            String mbIdArtist = getArtistMBID(artistString);
            return getArtistImageURL(mbIdArtist);
        } catch (Throwable t) {
            BPUtils.reportError(t);
            return Collections.emptyList();
        }
    }

    /**
     * Returns URLs in relation order. A null id gives an immutable empty list, while any later
     * outcome returns the mutable list collected so far.
     */
    private static List<String> getArtistImageURL(String mbId) {
        if(mbId == null) {
            return Collections.emptyList();
        }

        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(BPUtils.webServiceUrl("https://musicbrainz.org/ws/2/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MusicBrainz service = retrofit2.create(MusicBrainz.class);
        // url-rels asks for the artist's URL relations and json picks the response format; Gson
        // fills MBArtistInfo by matching field names.
        Call<MBArtistInfo> artistInfoCall = service.artistInfo(mbId, "url-rels", "json");

        List<String> urls = new ArrayList<>(3);
        try {
            BPUtils.logObject("Calling:" + artistInfoCall.request().url());
            Response<MBArtistInfo> artistInfo = artistInfoCall.execute();
            BPUtils.logObject("MES:" + artistInfo.message());
            BPUtils.logObject("CODE:" + artistInfo.code());
            BPUtils.logObject("HEAD:" + artistInfo.headers());
            MBArtistInfo body = artistInfo.body();

            BPUtils.logObject(body);

            // Retrofit gives a null body for a non-success status, which ends here with an empty
            // list.
            if (body == null) {
                return urls;
            }
            BPUtils.logObject(body.name);
            BPUtils.logObject(body.relations);
            if (body.relations == null) {
                return urls;
            }

            for (MBRelation relation : body.relations) {
                if ("image".equals(relation.type)) {
                    BPUtils.logObject("type: " + relation.type);
                    BPUtils.logObject("resource: " + relation.url);
                    // Only image relations whose resource contains wikimedi are used. The file
                    // name after the last /File: goes to getWikimediaImageUrlfromFile, so a
                    // resource ending in /File:Foo.jpg yields Foo.jpg. A failure inside is
                    // reported, and the loop moves on to the next relation.
                    if (relation.url.resource != null && relation.url.resource.contains("wikimedi")) {
                        try {
                            String filename = relation.url.resource.substring(relation.url.resource.lastIndexOf("/File:") + 6);
                            String resourceURL = getWikimediaImageUrlfromFile(filename);
                            BPUtils.logObject("URL: " + resourceURL);
                            urls.add(resourceURL);
                        } catch (Throwable t) {
                            BPUtils.reportError(t);
                        }
                    }

                } else if ("wikidata".equals(relation.type) && relation.url != null) {
                    // The Wikidata item id is the last path segment of the resource, so a resource
                    // ending in /Q42 gives Q42. A null result from getWikiImageURL adds nothing.
                    try {
                        BPUtils.logObject("resource: " + relation.url);
                        String qid = relation.url.resource.substring(relation.url.resource.lastIndexOf("/") + 1);
                        BPUtils.logObject("QVALUE : " + qid);
                        String imageURL = getWikiImageURL(qid);
                        if (null != imageURL) {
                            urls.add(imageURL);
                        }
                    } catch (Throwable t) {
                        BPUtils.reportError(t);
                    }
                }
            }

        } catch (IOException e) {
            // Only execute() throws IOException here, and it runs before the loop, so this path
            // returns an empty list.
            BPUtils.reportError(e);
        }
        return urls;
    }

    /*
    Artist search
     */

    public static String getArtistMBID(String artistString) {
        // Searches artists by free text with a limit of 5 and returns the id of whichever result
        // the service lists first. It returns null when the body or the artist list is missing or
        // empty, or when the request fails with IOException.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BPUtils.webServiceUrl("https://musicbrainz.org/ws/2/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MusicBrainz service = retrofit.create(MusicBrainz.class);
        Call<MBArtistSearch> artistSearch = service.artistSearch(artistString, "5", "json");
        try {
            Response<MBArtistSearch> response = artistSearch.execute();

            MBArtistSearch result = response.body();
            BPUtils.logObject("BODY: " + result);
            if (result != null) {
                BPUtils.logObject(result.created);
                BPUtils.logObject(result.artists);
                if (result.artists != null) {
                    // The loop returns on its first element, so the remaining results are fetched
                    // but never read.
                    for (MBArtistResult artists : result.artists) {

                        BPUtils.logObject("NAME: " + artists.name);
                        return artists.id;
                    }
                }

            }
            response.toString();
        } catch (IOException e) {
            BPUtils.reportError(e);
        }
        return null;
    }

    /**
     * Gson target for the search response. Fields mirror the JSON keys, so renaming one leaves it
     * unfilled.
     */
    public static class MBArtistSearch {
        public String created;
        public int count;

        public List<MBArtistResult> artists;
    }

    public static class MBArtistResult {
        public String id;
        public String name;
    }

    /*
    artist info from MBID
     */

    public static class MBArtistInfo {
        public String name;

        /**
         * Gson leaves this null when the key is absent, and getArtistImageURL checks for that.
         */
        public List<MBRelation> relations;
    }

    /**
     * type decides how getArtistImageURL uses url.resource: image and wikidata are handled, and
     * every other type is skipped.
     */
    public static class MBRelation {
        public String type;
        public MBUrl url;
    }

    public static class MBUrl {
        public String resource;

        /**
         * Makes relation logging print the bare resource string.
         */
        @Override
        public String toString() {
            return resource;
        }
    }

    /**
     * Wikidata response
     */
    public static String getWikiImageURL(String qValue) {
        // Asks the Wikidata API for one entity's P18 claims and returns a thumbnail URL for the
        // first claim with a non-null value. It returns null when there is no such claim or when
        // anything throws.
        if (null == qValue) {
            return null;
        }
        try {
            Retrofit wikiMedia = new Retrofit.Builder()
                    .baseUrl(BPUtils.webServiceUrl("https://www.wikidata.org/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            WikiData service = wikiMedia.create(WikiData.class);
            // wbgetclaims with property P18 limits the reply to that one claim list, so Claims
            // needs only a P18 field.
            Call<WikiDataResponse> wikiDataResponse = service.getWikiData("wbgetclaims", qValue, "P18", "json");

            BPUtils.logObject("Calling:" + wikiDataResponse.request().url());
            Response<WikiDataResponse> artistInfo = wikiDataResponse.execute();
            BPUtils.logObject("MES:" + artistInfo.message());
            BPUtils.logObject("CODE:" + artistInfo.code());
            BPUtils.logObject("HEAD:" + artistInfo.headers());
            WikiDataResponse body = artistInfo.body();
            BPUtils.logObject(body);
            if (body != null && body.claims != null && body.claims.P18 != null) {
                for (P18 p18 : body.claims.P18) {
                    // Every link of this chain is dereferenced directly. A null anywhere throws
                    // into the catch below, and the method then returns null.
                    String value = p18.mainsnak.datavalue.value;
                    if (null != value) {
                        return getWikimediaImageUrlfromFile(value);
                    }
                }
            }
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }
        return null;
    }

    public static String getWikimediaImageUrlfromFile(String value) {
        // Appends the file name exactly as given to the thumb.php base with width 650, so Foo.jpg
        // ends the URL as f=Foo.jpg. Both image paths of getArtistImageURL end here.
        StringBuilder sb = new StringBuilder(BPUtils.webServiceUrl("https://commons.wikimedia.org/w/thumb.php?width=650&f="));
        sb.append(value);
        return sb.toString();
    }

    /**
     * Retrofit description of the Wikidata api.php call; each parameter becomes the query key
     * named in its annotation.
     */
    public interface WikiData {

        @GET("w/api.php")
        Call<WikiDataResponse> getWikiData(@Query("action") String wgetprops,
                                           @Query("entity") String qvalue,
                                           @Query("property") String imgp,
                                           @Query("format") String json);
    }

    /**
     * The toString overrides down this chain let BPUtils.logObject(body) print the claim values,
     * or name the level that was null.
     */
    public static class WikiDataResponse {
        public Claims claims;

        @Override
        public String toString() {
            if(claims != null) {
                return claims.toString();
            }
            return  "Claims null";
        }
    }

    public static class Claims {
        /**
         * Named P18 to match the JSON key. Gson maps by field name, so this exact name must be
         * kept.
         */
        public List<P18> P18;

        @Override
        public String toString() {
            if(P18 != null) {
                return P18.toString();
            }
            return  "P18 null";
        }
    }

    public static class P18 {
        public MainSnak mainsnak;

        @Override
        public String toString() {
            if(mainsnak != null) {
                return mainsnak.toString();
            }
            return  "Mainsnak null";
        }
    }

    public static class MainSnak {
        public DataType datavalue;

        @Override
        public String toString() {
            // Prints only the value string, which getWikiImageURL treats as an image file name.
            if(datavalue != null) {
                return datavalue.value;
            }
            return  "datavalue null";
        }
    }

    public static class DataType {
        public String type;
        /**
         * Holds the claim's string value, which is passed to getWikimediaImageUrlfromFile as a
         * file name.
         */
        public String value;
    }

}
