package at.solravik.veridassdks;

/** The code is sent as the reject code and the message as the reject message. */
enum ZenratroSdksPluginError {
    CAPTURE_ABORTED("CAPTURE_ABORTED", "0");

    final String message;
    final String code;

    ZenratroSdksPluginError(String message, String code) {
        this.message = message;
        this.code = code;
    }
}
