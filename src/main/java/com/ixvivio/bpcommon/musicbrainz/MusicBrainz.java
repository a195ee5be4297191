/*
 * Retrofit description of two MusicBrainz web service calls that MusicBrainzService runs: a text
 * search for artists and a lookup of one artist by its id.
 */
package com.ixvivio.bpcommon.musicbrainz;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MusicBrainz {

    /**
     * The path id is the artist MBID; inc picks extra data, and callers pass url-rels.
     */
    @GET("artist/{id}")
    Call<MusicBrainzService.MBArtistInfo> artistInfo(@Path("id") String id,
                                                     @Query("inc") String requiredInformation,
                                                     @Query("fmt") String outputType);

    @GET("artist/")
    Call<MusicBrainzService.MBArtistSearch> artistSearch(@Query("query") String artistName,
                                                         @Query("limit") String amountOfResults,
                                                         @Query("fmt") String outputType);
}
