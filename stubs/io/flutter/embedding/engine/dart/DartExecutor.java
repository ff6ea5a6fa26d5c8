/**
 * Stand-in for the Flutter embedding's DartExecutor: here only the holder of the engine's
 * messenger (there is no Dart code to execute).
 */
package io.flutter.embedding.engine.dart;

public class DartExecutor {

    private final DartMessenger messenger;

    public DartExecutor(DartMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * The engine's messenger; its "from Dart" methods let a caller play the Dart side.
     */
    public DartMessenger getBinaryMessenger() {
        return messenger;
    }
}
