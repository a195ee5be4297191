/*
 * An ObjectEncoder whose behaviour is fixed at construction. Type 1 writes a Map.Entry as two
 * fields, key then value. Every other type throws EncodingException naming the input's canonical
 * class, which makes type 0 usable as a fallback that rejects unknown types.
 */
package app.json;

import app.encoders.EncodingException;
import app.encoders.ObjectEncoder;
import app.encoders.ObjectEncoderContext;
import app.proto.MapFieldDescriptors;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
    
    // 0: rejects every type; 1: writes a map entry as key and value fields
    public final int type;
    
    public MapEntryEncoder(int type) {
        this.type = type;
    }
    
    @Override
    public final void encode(Object in, Object out) throws IOException {
        switch (type) {
            case 0 : {
                // The message calls in.getClass(), so a null input fails with NullPointerException
                // instead.
                throw new EncodingException("Couldn't find encoder for type "
                                    + in.getClass().getCanonicalName());
            }
            case 1 : {
                Map.Entry<?, ?> i_in = (Map.Entry<?, ?>) in;
                ObjectEncoderContext i_out = (ObjectEncoderContext) out;
                
                // Key and value both go through the context's encodeField, so they are encoded by
                // the same rules as any other field.
                i_out.encodeField(MapFieldDescriptors.MAP_KEY, i_in.getKey());
                i_out.encodeField(MapFieldDescriptors.MAP_VALUE, i_in.getValue());
                break;
            }
            default : {
                throw new EncodingException("Couldn't find encoder for type "
                                    + in.getClass().getCanonicalName());
            }
        }
    }
}
