/*
 * A ValueEncoder that writes its input as one JSON value: type 0 casts it to String and writes a
 * string, and any other type casts it to Boolean and writes a boolean.
 */
package app.json;

import java.io.IOException;

import app.encoders.ValueEncoder;
import app.encoders.ValueEncoderContext;

public final class StringBooleanEncoder implements ValueEncoder {
    // 0: encodes a String; otherwise encodes a Boolean
    public final int type;
    
    public StringBooleanEncoder(int type) {
        this.type = type;
    }
    
    @Override
    public final void encode(Object in, Object out) throws IOException {
        switch (type) {
            case 0 : {
                String i_in = (String) in;
                ValueEncoderContext i_out = (ValueEncoderContext) out;
                
                i_out.encodeString(i_in);
                break;
            }
            default : {
                // A null input fails when it is unboxed for encodeBoolean, and a non-Boolean input
                // fails the cast.
                Boolean i_in = (Boolean) in;
                ValueEncoderContext i_out = (ValueEncoderContext) out;
                
                i_out.encodeBoolean(i_in);
                break;
            }
        }
    }
}
