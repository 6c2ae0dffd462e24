/*
 * Converts Retrofit response bodies with Jackson and unwraps responses that arrive inside a
 * BaseEntry envelope. fromBody reads String targets as raw text. For any other type it buffers the
 * body in memory and calls readEntry to parse it as BaseEntry<type> and return its data. When that
 * yields null, it re-reads the same bytes through the parent JacksonConverter as the plain type.
 * BufferedTypedInput makes that second read possible after readEntry has already consumed the
 * stream.
 */
package com.nd.hy.android.platform.course.data.http;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.nd.hy.android.commons.util.StreamUtils;
import com.nd.hy.android.platform.course.data.protocol.entry.BaseEntry;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedInput;

/**
 * 用于解析经过统一包装的Json类：
 * 解析为<code>BaseEntry</code>后直接返回其中的数据，无数据时交由父类解析
 */
public class JacksonBodyConverter extends JacksonConverter {

    protected ObjectMapper mapper;

    public JacksonBodyConverter(ObjectMapper mapper) {
        super(mapper);
        this.mapper = mapper;
        //允许原生数据中有控制字符
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        if (type.equals(String.class)) {
            try {
                return StreamUtils.readAsString(body.in());
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }

        BufferedTypedInput bufferedInput = new BufferedTypedInput(body);
        Object obj = readEntry(bufferedInput, type);

        // Null means the envelope parse failed, the target was BaseEntry itself, or the envelope
        // held no data.
        if (obj == null) {
            return super.fromBody(bufferedInput, type);
        } else {
            return obj;
        }
    }

    @Nullable
    public Object readEntry(TypedInput body, Type type) {
        // 只有当解析的类型不是<code>BaseEntry.class</code>时，才需要进行包装
        if (!type.equals(BaseEntry.class)) {
            // 1. 获取解析类型的包装泛型
            Class<?> baseEntryClass = BaseEntry.class;
            TypeFactory factory = mapper.getTypeFactory();
            JavaType dataType = factory.constructType(type);
            JavaType baseEntryType = factory.constructParametricType(baseEntryClass, dataType);

            // 2. 尝试转换为<code>BaseEntry&lt;type&gt;</code>
            try {
                // Only IOException is caught here, so anything else that checkSuccess or readValue
                // throws propagates out of fromBody.
                BaseEntry<?> entry = mapper.readValue(body.in(), baseEntryType);
                entry.checkSuccess();
                if (entry.getData() != null) {
                    return entry.getData();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Every call to in() after the first resets the in-memory copy to its start, so each reader
     * sees the whole body. Closing a ByteArrayInputStream has no effect, so a reader that closes
     * it does not stop later reads.
     */
    private static class BufferedTypedInput implements TypedInput {

        ByteArrayInputStream buffer;

        TypedInput delegate;

        public BufferedTypedInput(TypedInput delegate) {
            this.delegate = delegate;
        }

        @Override
        public String mimeType() {
            return delegate.mimeType();
        }

        @Override
        public long length() {
            return delegate.length();
        }

        @Override
        public InputStream in() throws IOException {
            fillBuffer();
            return buffer;
        }

        // 缓存流内容，使流可以重复读取
        private void fillBuffer() throws IOException {
            if(buffer == null){
                ByteArrayOutputStream tmpBuffer = new ByteArrayOutputStream();
                BufferedInputStream tmpStream = new BufferedInputStream(delegate.in());
                // The delegate's stream is copied in 2048-byte chunks until read returns -1, and
                // is then closed.
                byte[] data = new byte[2048];
                int nbread;
                while ((nbread = tmpStream.read(data)) != -1) {
                    tmpBuffer.write(data, 0, nbread);
                }
                tmpStream.close();
                buffer = new ByteArrayInputStream(tmpBuffer.toByteArray());
            }else{
                buffer.reset();
            }
        }
    }
}
