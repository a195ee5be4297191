/*
 * Accumulates per-filter results for one app while events are evaluated, then serializes them into
 * a result proto. applyEvent folds each FilterResult into two bit sets indexed by filter id, a map
 * of the largest timestamp per filter and a map of timestamp lists per filter, with timestamps
 * converted from milliseconds to whole seconds. toProto reads these collections, so it only
 * reflects the events applied before it is called. The two-argument constructor starts empty and
 * marks the state fresh; the longer constructor rebuilds state from earlier results and marks it
 * not fresh.
 */
package app.measurement;

import androidx.collection.ArrayMap;

import com.google.android.gms.internal.measurement.zzek;
import com.google.android.gms.internal.measurement.zzet;
import com.google.android.gms.internal.measurement.zzfo;
import com.google.android.gms.internal.measurement.zzfp;
import com.google.android.gms.internal.measurement.zzfq;
import com.google.android.gms.internal.measurement.zzfr;
import com.google.android.gms.internal.measurement.zzgh;
import com.google.android.gms.internal.measurement.zzgi;
import com.google.android.gms.internal.measurement.zzgj;
import com.google.android.gms.internal.measurement.zzgk;
import com.google.android.gms.internal.measurement.zzoy;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AudienceFilterState {
    public final FilterEvaluator owner;
    public final String appId;
    /**
     * True only for state built by the two-argument constructor; toProto copies it into the proto.
     */
    public final boolean fresh;
    public final BitSet booleanResults;
    public final BitSet presentFlags;
    /**
     * Filter id to the largest timestamp seen, in seconds; applyEvent only ever raises a stored
     * value.
     */
    public final ArrayMap maxTimestamps;
    /**
     * Filter id to a list of timestamps in seconds; toProto sorts these lists in place.
     */
    public final ArrayMap timestampLists;
    public zzgi resultData;

    public AudienceFilterState(FilterEvaluator owner, String appId) {
        this.owner = owner;
        this.appId = appId;
        this.fresh = true;
        this.booleanResults = new BitSet();
        this.presentFlags = new BitSet();
        this.maxTimestamps = new ArrayMap<>();
        this.timestampLists = new ArrayMap<>();
    }

    /**
     * Builds the proto with the given index, the fresh flag and resultData when it is set. Both
     * bit sets become long arrays through ProtoHelper. Map entries with a null timestamp are
     * skipped, while each timestamp list becomes one entry carrying its filter id even when the
     * list itself is null.
     */
    public final zzfp toProto(int index) {
        zzfo builder = zzfp.zzb();
        builder.zza(index);
        builder.zzc(this.fresh);
        zzgi data = this.resultData;
        if (data != null) {
            builder.zzd(data);
        }
        zzgh results = zzgi.zze();
        results.zzb(ProtoHelper.bitSetToLongs(this.booleanResults));
        results.zzd(ProtoHelper.bitSetToLongs(this.presentFlags));
        Map timestamps = this.maxTimestamps;
        ArrayList timestampProtos;
        if (timestamps == null) {
            timestampProtos = null;
        } else {
            timestampProtos = new ArrayList<>(timestamps.size());
            for (Integer filterId : (Set<Integer>) timestamps.keySet()) {
                int id = filterId;
                Long timestamp = (Long) timestamps.get(filterId);
                if (timestamp != null) {
                    zzfq entry = zzfr.zzc();
                    entry.zzb(id);
                    entry.zza(timestamp);
                    timestampProtos.add((zzfr) entry.zzaD());
                }
            }
        }
        if (timestampProtos != null) {
            results.zza(timestampProtos);
        }
        Map lists = this.timestampLists;
        List listProtos;
        if (lists == null) {
            listProtos = Collections.emptyList();
        } else {
            ArrayList protos = new ArrayList<>(lists.size());
            for (Integer filterId : (Set<Integer>) lists.keySet()) {
                zzgj entry = zzgk.zzd();
                entry.zzb(filterId);
                List values = (List) lists.get(filterId);
                if (values != null) {
                    // Sorting changes the stored list itself, so the state keeps the sorted order
                    // after serialization.
                    Collections.sort(values);
                    entry.zza(values);
                }
                protos.add((zzgk) entry.zzaD());
            }
            listProtos = protos;
        }
        results.zzc(listProtos);
        builder.zzb(results);
        return (zzfp) builder.zzaD();
    }

    /**
     * Merges one evaluation result into this state under its filter id. Type 0 reads the id from a
     * zzek filter and every other type from a zzet filter. A null field in the result leaves the
     * matching collection untouched.
     */
    public final void applyEvent(FilterResult result) {
        AppSettings appSettings = (AppSettings) this.owner.host;
        int filterId;
        switch (result.type) {
            case 0:
                filterId = ((zzek) result.filter).zzb();
                break;
            default:
                filterId = ((zzet) result.filter).zza();
                break;
        }
        if (result.value != null) {
            this.presentFlags.set(filterId, true);
        }
        Boolean matched = result.matched;
        if (matched != null) {
            this.booleanResults.set(filterId, matched.booleanValue());
        }
        if (result.timestamp != null) {
            Integer key = filterId;
            Map timestamps = this.maxTimestamps;
            Long current = (Long) timestamps.get(key);
            // Keeps the maximum in whole seconds: with 1700 stored, 1700999 ms gives 1700 and is
            // not stored, while 1701000 ms gives 1701 and replaces it.
            long seconds = result.timestamp / 1000L;
            if (current == null || seconds > current) {
                timestamps.put(key, seconds);
            }
        }
        if (result.sequenceTimestamp != null) {
            Integer key = filterId;
            Map lists = this.timestampLists;
            List list = (List) lists.get(key);
            if (list == null) {
                list = new ArrayList<>();
                lists.put(key, list);
            }
            // Non-zero types keep only the latest timestamp, so their list is emptied before each
            // add.
            int clearFirst;
            switch (result.type) {
                case 0:
                    clearFirst = 0;
                    break;
                default:
                    clearFirst = 1;
                    break;
            }
            if (clearFirst != 0) {
                list.clear();
            }
            zzoy.zzc();
            ConfigStore config = appSettings.config;
            ConfigFlag flag = ConfigFlags.DEDUPE_SEQUENCE_TIMESTAMPS;
            String appId = this.appId;
            // With the flag on, a type-0 filter whose zzo() is true also discards its earlier
            // timestamps before the add.
            if (config.isEnabled(appId, flag)) {
                boolean clearOnMatch;
                switch (result.type) {
                    case 0:
                        clearOnMatch = ((zzek) result.filter).zzo();
                        break;
                    default:
                        clearOnMatch = false;
                        break;
                }
                if (clearOnMatch) {
                    list.clear();
                }
            }
            zzoy.zzc();
            // With the flag on, equal seconds are stored once: 5200 ms and 5900 ms both give 5, so
            // only the first is added. With the flag off, both are appended.
            if (appSettings.config.isEnabled(appId, flag)) {
                Long seconds = result.sequenceTimestamp / 1000L;
                if (!list.contains(seconds)) {
                    list.add(seconds);
                    return;
                }
            } else {
                list.add(Long.valueOf(result.sequenceTimestamp.longValue() / 1000L));
            }
        }
    }

    /**
     * Restores state from stored results. The bit sets and maxTimestamps are used as passed, while
     * each entry of timestamps becomes a one-element list in a new map, so later events add to
     * those lists.
     */
    public AudienceFilterState(FilterEvaluator owner, String appId, zzgi resultData, BitSet booleanResults, BitSet presentFlags, ArrayMap maxTimestamps, ArrayMap timestamps) {
        this.owner = owner;
        this.appId = appId;
        this.booleanResults = booleanResults;
        this.presentFlags = presentFlags;
        this.maxTimestamps = maxTimestamps;
        this.timestampLists = new ArrayMap<>();
        for (Integer filterId : (Set<Integer>) timestamps.keySet()) {
            ArrayList list = new ArrayList<>();
            list.add((Long) timestamps.get(filterId));
            this.timestampLists.put(filterId, list);
        }
        this.fresh = false;
        this.resultData = resultData;
    }
}
