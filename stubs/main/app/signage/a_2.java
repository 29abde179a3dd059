// Stand-in for androidx ProfileInstaller's DiagnosticsCallback: B = onResultReceived, y = onDiagnosticReceived.
package app.signage;

public interface a_2 {
    void B(int code, Object data);

    void y();
}
