package me.devilsen.czxing.code;

/**
 * Stand-in for the czxing scanner library (not served by Maven Central): the code formats a
 * decode reports, named as in ZXing.
 */
public enum BarcodeFormat {
    AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE, PDF_417,
    QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION
}
