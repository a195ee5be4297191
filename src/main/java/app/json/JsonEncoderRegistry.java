/*
 * Holds the encoder maps for JSON output: objectEncoders for classes written as JSON objects and
 * valueEncoders for classes written as one bare value. String, Boolean and Date start as value
 * encoders. registerEncoder moves a class into the object map, so each class sits in at most one
 * map. fallbackEncoder is the type 0 MapEntryEncoder, which throws for any input.
 */
package app.json;

import app.encoderconfig.EncoderConfig;
import app.encoders.ObjectEncoder;

import java.util.Date;
import java.util.HashMap;

public final class JsonEncoderRegistry implements EncoderConfig {
    
    public static final MapEntryEncoder DEFAULT_ENCODER
            = new MapEntryEncoder(0);
    
    public static final StringBooleanEncoder STRING_ENCODER
            = new StringBooleanEncoder(0);
    
    public static final StringBooleanEncoder BOOLEAN_ENCODER
            = new StringBooleanEncoder(1);
    
    public static final DateEncoder DATE_ENCODER = new DateEncoder();
    
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    
    public final MapEntryEncoder fallbackEncoder
            = JsonEncoderRegistry.DEFAULT_ENCODER;
    
    public boolean ignoreNullValues = false;
    
    public JsonEncoderRegistry() {
        objectEncoders = new HashMap();
        valueEncoders = new HashMap();
        
        valueEncoders.put(String.class, STRING_ENCODER);
        objectEncoders.remove(String.class);
        valueEncoders.put(Boolean.class, BOOLEAN_ENCODER);
        objectEncoders.remove(Boolean.class);
        valueEncoders.put(Date.class, DATE_ENCODER);
        objectEncoders.remove(Date.class);
    }
    
    /**
     * Returns this so calls can be chained; registering the same class again replaces the earlier
     * encoder.
     */
    public final EncoderConfig registerEncoder(Class in, ObjectEncoder out) {
        HashMap i_out1 = this.objectEncoders;
        i_out1.put(in, out);
        
        HashMap i_out2 = this.valueEncoders;
        i_out2.remove(in);
        
        return this;
    }
}
