package app.billing;

import kotlin.ResultKt;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that writes the text held by ref, replacing any existing file content.
 */
public final class WriteTextFileContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File file;
    public final Ref.ObjectRef text;

    public WriteTextFileContinuation(File file, Ref.ObjectRef ref, Continuation continuation) {
        super(2, continuation);
        this.file = file;
        this.text = ref;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new WriteTextFileContinuation(this.file, this.text, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        WriteTextFileContinuation continuation =
                (WriteTextFileContinuation) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        // Always returns Unit and discards the result of invokeSuspend.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);

            File file = this.file;
            Intrinsics.checkNotNullExpressionValue(file, "file");

            // The text is read when the coroutine runs, not when it is created, so later changes
            // to the holder are written.
            String text = (String) this.text.element;
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(text, "text");
            Intrinsics.checkNotNullParameter(charset, "charset");

            byte[] bytes = text.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            // Opening truncates the file, and a failure here propagates before there is a stream
            // to close.
            FileOutputStream stream = new FileOutputStream(file);

            try {
                stream.write(bytes);
            } catch (Throwable throwable) {
                // Closes the stream but keeps the write failure as the exception that propagates.
                CloseableKt.closeFinally(stream, throwable);
                throw throwable;
            }
            CloseableKt.closeFinally(stream, null);

            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Checked IOExceptions from opening or writing escape unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
