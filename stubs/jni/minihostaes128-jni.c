/*
 * Stand-in for libminihostaes128-jni (app.dorsavan.Aes128), which is not in the tree.
 * Real AES-128 in ECB mode: AESEncode zero-pads the input to whole 16-byte blocks (the output is
 * as long as Aes128.encode makes it), AESDecode decrypts block by block. The key is a test key,
 * the one the stand-in home (stubs/java/.../home/HomeCrypto.java) uses too.
 */
#include <jni.h>
#include <string.h>

static const unsigned char KEY[16] = {'d','o','r','s','a','v','a','n','-','t','e','s','t','k','e','y'};

static const unsigned char SBOX[256] = {
0x63,0x7c,0x77,0x7b,0xf2,0x6b,0x6f,0xc5,0x30,0x01,0x67,0x2b,0xfe,0xd7,0xab,0x76,
0xca,0x82,0xc9,0x7d,0xfa,0x59,0x47,0xf0,0xad,0xd4,0xa2,0xaf,0x9c,0xa4,0x72,0xc0,
0xb7,0xfd,0x93,0x26,0x36,0x3f,0xf7,0xcc,0x34,0xa5,0xe5,0xf1,0x71,0xd8,0x31,0x15,
0x04,0xc7,0x23,0xc3,0x18,0x96,0x05,0x9a,0x07,0x12,0x80,0xe2,0xeb,0x27,0xb2,0x75,
0x09,0x83,0x2c,0x1a,0x1b,0x6e,0x5a,0xa0,0x52,0x3b,0xd6,0xb3,0x29,0xe3,0x2f,0x84,
0x53,0xd1,0x00,0xed,0x20,0xfc,0xb1,0x5b,0x6a,0xcb,0xbe,0x39,0x4a,0x4c,0x58,0xcf,
0xd0,0xef,0xaa,0xfb,0x43,0x4d,0x33,0x85,0x45,0xf9,0x02,0x7f,0x50,0x3c,0x9f,0xa8,
0x51,0xa3,0x40,0x8f,0x92,0x9d,0x38,0xf5,0xbc,0xb6,0xda,0x21,0x10,0xff,0xf3,0xd2,
0xcd,0x0c,0x13,0xec,0x5f,0x97,0x44,0x17,0xc4,0xa7,0x7e,0x3d,0x64,0x5d,0x19,0x73,
0x60,0x81,0x4f,0xdc,0x22,0x2a,0x90,0x88,0x46,0xee,0xb8,0x14,0xde,0x5e,0x0b,0xdb,
0xe0,0x32,0x3a,0x0a,0x49,0x06,0x24,0x5c,0xc2,0xd3,0xac,0x62,0x91,0x95,0xe4,0x79,
0xe7,0xc8,0x37,0x6d,0x8d,0xd5,0x4e,0xa9,0x6c,0x56,0xf4,0xea,0x65,0x7a,0xae,0x08,
0xba,0x78,0x25,0x2e,0x1c,0xa6,0xb4,0xc6,0xe8,0xdd,0x74,0x1f,0x4b,0xbd,0x8b,0x8a,
0x70,0x3e,0xb5,0x66,0x48,0x03,0xf6,0x0e,0x61,0x35,0x57,0xb9,0x86,0xc1,0x1d,0x9e,
0xe1,0xf8,0x98,0x11,0x69,0xd9,0x8e,0x94,0x9b,0x1e,0x87,0xe9,0xce,0x55,0x28,0xdf,
0x8c,0xa1,0x89,0x0d,0xbf,0xe6,0x42,0x68,0x41,0x99,0x2d,0x0f,0xb0,0x54,0xbb,0x16};

static unsigned char INV[256];
static unsigned char ROUND_KEYS[176];
static int ready = 0;

static unsigned char xtime(unsigned char x) { return (unsigned char)((x << 1) ^ ((x & 0x80) ? 0x1b : 0)); }

static unsigned char mul(unsigned char a, unsigned char b) {
    unsigned char r = 0;
    while (b) {
        if (b & 1) r ^= a;
        a = xtime(a);
        b >>= 1;
    }
    return r;
}

static void setup(void) {
    unsigned char rcon = 1;
    int i;
    if (ready) return;
    for (i = 0; i < 256; i++) INV[SBOX[i]] = (unsigned char)i;
    memcpy(ROUND_KEYS, KEY, 16);
    for (i = 16; i < 176; i += 4) {
        unsigned char t[4];
        memcpy(t, ROUND_KEYS + i - 4, 4);
        if (i % 16 == 0) {
            unsigned char first = t[0];
            t[0] = SBOX[t[1]] ^ rcon;
            t[1] = SBOX[t[2]];
            t[2] = SBOX[t[3]];
            t[3] = SBOX[first];
            rcon = xtime(rcon);
        }
        for (int j = 0; j < 4; j++) ROUND_KEYS[i + j] = ROUND_KEYS[i - 16 + j] ^ t[j];
    }
    ready = 1;
}

static void add_key(unsigned char *s, int round) {
    for (int i = 0; i < 16; i++) s[i] ^= ROUND_KEYS[round * 16 + i];
}

/* The state is column-major: byte i is row i % 4 of column i / 4. */
static void shift_rows(unsigned char *s, int inverse) {
    unsigned char t[16];
    for (int c = 0; c < 4; c++)
        for (int r = 0; r < 4; r++) {
            int from = inverse ? (c - r + 4) % 4 : (c + r) % 4;
            t[c * 4 + r] = s[from * 4 + r];
        }
    memcpy(s, t, 16);
}

static void mix_columns(unsigned char *s, int inverse) {
    static const unsigned char F[4] = {2, 3, 1, 1}, I[4] = {14, 11, 13, 9};
    const unsigned char *m = inverse ? I : F;
    for (int c = 0; c < 4; c++) {
        unsigned char col[4];
        memcpy(col, s + c * 4, 4);
        for (int r = 0; r < 4; r++)
            s[c * 4 + r] = mul(col[0], m[(4 - r) % 4]) ^ mul(col[1], m[(5 - r) % 4])
                         ^ mul(col[2], m[(6 - r) % 4]) ^ mul(col[3], m[(7 - r) % 4]);
    }
}

static void encrypt_block(unsigned char *s) {
    add_key(s, 0);
    for (int round = 1; round <= 10; round++) {
        for (int i = 0; i < 16; i++) s[i] = SBOX[s[i]];
        shift_rows(s, 0);
        if (round < 10) mix_columns(s, 0);
        add_key(s, round);
    }
}

static void decrypt_block(unsigned char *s) {
    add_key(s, 10);
    for (int round = 9; round >= 0; round--) {
        shift_rows(s, 1);
        for (int i = 0; i < 16; i++) s[i] = INV[s[i]];
        add_key(s, round);
        if (round > 0) mix_columns(s, 1);
    }
}

static void run(JNIEnv *env, jbyteArray input, jbyteArray output, int decrypt) {
    jsize in_len = (*env)->GetArrayLength(env, input);
    jsize out_len = (*env)->GetArrayLength(env, output);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    setup();
    for (jsize off = 0; off + 16 <= out_len; off += 16) {
        unsigned char block[16] = {0};
        if (off < in_len) memcpy(block, in + off, in_len - off < 16 ? in_len - off : 16);
        if (decrypt) decrypt_block(block); else encrypt_block(block);
        memcpy(out + off, block, 16);
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
}

JNIEXPORT void JNICALL Java_app_dorsavan_Aes128_AESEncode(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray output) {
    run(env, input, output, 0);
}

JNIEXPORT void JNICALL Java_app_dorsavan_Aes128_AESDecode(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray output) {
    run(env, input, output, 1);
}
