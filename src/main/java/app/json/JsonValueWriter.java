/*
 * Writes Java values as JSON through an android.util.JsonWriter that wraps the given Writer.
 * encodeObject picks the output by runtime type, in a fixed order: null, Number, byte arrays as
 * Base64, other arrays and collections as JSON arrays, and maps with String keys as objects. After
 * those come a registered ObjectEncoder inside an object, a registered ValueEncoder as a bare
 * value, an enum by name, and last the fallback encoder inside an object. Encoders call back
 * through the context methods, which write a field name and then a value, so nesting recurses
 * through encodeNamedValue and encodeObject.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import app.encoders.EncodingException;
import app.encoders.FieldDescriptor;
import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import app.encoders.ValueEncoder;
import app.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
    /**
     * Looked up with data.getClass(), so only the exact class matches; a subclass of a registered
     * class does not.
     */
    public final Map objectEncoders;
    public final boolean ignoreNullValues;
    public final boolean active;
    
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    
    public final JsonWriter writer;
    
    /**
     * hashMap1 becomes objectEncoders, hashMap2 becomes valueEncoders, and objectEncoder is the
     * fallback used when no other rule matches.
     */
    public JsonValueWriter(Writer writer, HashMap hashMap1, HashMap hashMap2, MapEntryEncoder objectEncoder, boolean ignoreNullValues) {
        active = true;
        
        this.writer = new JsonWriter(writer);
        this.objectEncoders = hashMap1;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = objectEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }
    
    @Override
    public final ObjectEncoderContext encodeBooleanField(FieldDescriptor in1, boolean in2) throws IOException {
        String s = in1.name;
        this.checkActive();
        JsonWriter i_writer = this.writer;
        
        i_writer.name(s);
        boolean value = in2;
        this.checkActive();
        
        i_writer.value(value);
        return this;
    }
    
    @Override
    public final ObjectEncoderContext encodeField(FieldDescriptor in1, Object in2) throws IOException {
        // Goes through encodeNamedValue, so a null value is skipped or written as null depending
        // on ignoreNullValues.
        String s = in1.name;
        this.encodeNamedValue(in2, s);
        return this;
    }
    
    @Override
    public final ValueEncoderContext encodeString(String in) throws IOException {
        this.checkActive();
        this.writer.value(in);
        return this;
    }
    
    @Override
    public final ValueEncoderContext encodeBoolean(boolean in) throws IOException {
        this.checkActive();
        this.writer.value(in);
        return this;
    }
    
    @Override
    public final ObjectEncoderContext encodeLongField(FieldDescriptor in1, long in2) throws IOException {
        String s = in1.name;
        this.checkActive();
        JsonWriter i_writer = this.writer;
        
        i_writer.name(s);
        long value = in2;
        this.checkActive();
        
        i_writer.value(value);
        return this;
    }
    
    @Override
    public final ObjectEncoderContext encodeIntField(FieldDescriptor in1, int in2) throws IOException {
        String s = in1.name;
        this.checkActive();
        JsonWriter i_writer = this.writer;
        
        i_writer.name(s);
        int value = in2;
        this.checkActive();
        
        i_writer.value(value);
        return this;
    }
    
    public final JsonValueWriter encodeObject(Object data) throws IOException {
        JsonWriter i_writer = this.writer;
        // Unnamed nulls, such as array elements, always become JSON null; ignoreNullValues affects
        // only named fields.
        if (data == null) {
            i_writer.nullValue();
            return this;
        }
        
        // Numbers are tested before the registries, so an encoder registered for a Number subclass
        // is never reached.
        if (data instanceof Number) {
            i_writer.value((Number) data);
            return this;
        }
        
        boolean isArray = data.getClass().isArray();
        
        int index = 0;
        int length;
        
        if (isArray) {
            if (data instanceof byte[]) {
                byte[] value1 = (byte[]) data;
                this.checkActive();
                // Flag 2 is Base64.NO_WRAP, so the bytes become one unbroken string value rather
                // than a JSON array.
                i_writer.value(Base64.encodeToString(value1, 2));
                return this;
            }
            
            // Primitive arrays write their values directly, while Number[] and Object[] recurse so
            // that nulls, nested arrays and objects get the full rules.
            i_writer.beginArray();
            
            if (data instanceof int[]) {
                int[] i_data = (int[]) data;
                length = i_data.length;
                
                for (; index < length; ++index) {
                    int value2 = i_data[index];
                    i_writer.value(value2);
                }
                
            } else if (data instanceof long[]) {
                long[] in2s = (long[]) data;
                length = in2s.length;
                
                for (; index < length; ++index) {
                    long value2 = in2s[index];
                    this.checkActive();
                    
                    i_writer.value(value2);
                }
                
            } else if (data instanceof double[]) {
                double[] in3s = (double[]) data;
                length = in3s.length;
                
                for (; index < length; ++index) {
                    i_writer.value(in3s[index]);
                }
                
            } else if (data instanceof boolean[]) {
                boolean[] in4s = (boolean[]) data;
                length = in4s.length;
                
                for (; index < length; ++index) {
                    i_writer.value(in4s[index]);
                }
                
            } else if (data instanceof Number[]) {
                Number[] in5s = (Number[]) data;
                length = in5s.length;
                
                for (; index < length; ++index) {
                    encodeObject(in5s[index]);
                }
                
            } else {
                Object[] in6s = (Object[]) data;
                length = in6s.length;
                
                for (; index < length; ++index) {
                    encodeObject(in6s[index]);
                }
            }
            
            i_writer.endArray();
            return this;
        }
        
        if (data instanceof Collection) {
            Collection in7 = (Collection) data;
            i_writer.beginArray();
            
            for (Object nestedValue : in7) {
                encodeObject(nestedValue);
            }
            
            i_writer.endArray();
            return this;
        }
        
        // Maps are checked before the registries, so any Map becomes an object of its entries even
        // if an encoder is registered for its class.
        if (data instanceof Map) {
            Map in8 = (Map) data;
            i_writer.beginObject();
            Set entrySet = in8.entrySet();
            
            for (Object entry : entrySet) {
                Object key = ((Map.Entry) entry).getKey();
                
                try {
                    // A non-String key fails this cast and is rethrown as EncodingException naming
                    // the key and its class; entries written before it are already in the output.
                    String name = (String) key;
                    encodeNamedValue(((Map.Entry) entry).getValue(),
                            name);
                    
                } catch (ClassCastException castException) {
                    String message = String.format(
                            "Only String keys are currently supported in " +
                                    "maps, got %s of type %s instead.",
                            
                            key, key.getClass());
                    throw new EncodingException(message, castException);
                }
            }
            
            i_writer.endObject();
            return this;
        }
        
        // For the same class, an object encoder wins over a value encoder.
        ObjectEncoder objectEncoder =
                (ObjectEncoder) this.objectEncoders.get(data.getClass());
        if (objectEncoder != null) {
            i_writer.beginObject();
            objectEncoder.encode(data, this);
            i_writer.endObject();
            return this;
        }
        
        ValueEncoder valueEncoder =
                (ValueEncoder) this.valueEncoders.get(data.getClass());
        
        if (valueEncoder != null) {
            valueEncoder.encode(data, this);
            return this;
        }
        
        // Enums with no registered encoder are written as their constant name.
        if (data instanceof Enum) {
            String value3 =
                    ((Enum) data).name();
            
            this.checkActive();
            
            i_writer.value(value3);
            return this;
        }
        
        // The object is opened before the fallback runs, so a type 0 MapEntryEncoder throws after
        // beginObject has been written.
        i_writer.beginObject();
        this.fallbackEncoder.encode(data, this);
        i_writer.endObject();
        return this;
    }
    
    public final JsonValueWriter encodeNamedValue(Object in, String name) throws IOException {
        JsonWriter r0;
        
        // E.g. a null value for "title" writes nothing at all when ignoreNullValues is set, and
        // "title":null when it is not.
        if (this.ignoreNullValues) {
            if (in == null) {
                return this;
            }
            
            this.checkActive();
            r0 = this.writer;
            
            r0.name(name);
            encodeObject(in);
            
            return this;
        } else {
            this.checkActive();
            
            r0 = this.writer;
            r0.name(name);
            
            if (in == null) {
                r0.nullValue();
                return this;
            }
            
            encodeObject(in);
            return this;
        }
    }
    
    
    /**
     * The constructor sets active to true and the field is final, so no call made through this
     * object fails here.
     */
    public final void checkActive() {
        if (!this.active) {
            throw new IllegalStateException("Parent context used since this " +
                    "context was created. Cannot use this context anymore.");
        }
    }
}
