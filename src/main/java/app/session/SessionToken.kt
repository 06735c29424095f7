/*
 * Packs four long fields and a 20-byte payload into a fixed 52-byte record, reads such records
 * back, and encrypts a SHA-256 digest of the record with AES. Fields are filled either by the
 * setters or by parse. serialize writes them in the order first, second, third, fourth, payload,
 * and parse reads them back in that same order. matches checks a record against given values,
 * comparing the payload with the sha1 helper's hash of a string.
 */
package app.session

import android.os.Build
import app.billing.SubscriptionUtils
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SessionToken {

    private var firstValue: Long = 0
    @JvmField var secondValue: Long = 0
    private var thirdValue: Long = 0
    private var fourthValue: Long = 0
    private var payload: ByteArray? = null

    companion object Codec {
        /**
         * Reads big-endian longs, which is ByteBuffer's default order; input shorter than 52 bytes
         * throws BufferUnderflowException, and bytes past the 52nd are ignored.
         */
        fun parse(input: ByteArray): SessionToken {
            val result = SessionToken()
            val wrapper = ByteBuffer.wrap(input)
            result.firstValue = wrapper.long
            result.secondValue = wrapper.long
            result.thirdValue = wrapper.long
            result.fourthValue = wrapper.long
            val payloadBytes = ByteArray(20)
            wrapper.get(payloadBytes, 0, payloadBytes.size)
            result.payload = payloadBytes
            return result
        }

        fun aesTransform(
            mode: Int,
            key: ByteArray,
            iv: ByteArray,
            input: ByteArray?,
            prepareCbc: Boolean,
        ): ByteArray {
            val secretKey: SecretKey = SecretKeySpec(key, "AES")
            // CBC with the given iv is used when prepareCbc is set or on Android P and later;
            // otherwise ECB from the "BC" provider is used, and iv is not passed to init.
            val cipher =
                if (prepareCbc || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val parameters = IvParameterSpec(iv)
                    Cipher.getInstance("AES/CBC/PKCS5PADDING").apply {
                        init(mode, secretKey, parameters)
                    }
                } else {
                    @Suppress("DEPRECATION") Cipher.getInstance("AES/ECB/PKCS7Padding", "BC")
                        .apply {
                            init(mode, secretKey)
                        }
                }
            return cipher.doFinal(input)
        }
    }

    fun crypt(
        key: ByteArray,
        iv: ByteArray,
        prepareCbc: Boolean,
    ): ByteArray {
        val bytes = serialize()

        // doing a digest on the input passed in as byte array
        var bytesD: ByteArray? = null
        // The cipher input is the 32-byte SHA-256 digest of the record, not the record itself;
        // PKCS padding adds a full 16-byte block to it, giving a 48-byte result.
        try {
            with(MessageDigest.getInstance("SHA-256")) {
                update(bytes)
                bytesD = digest()
            }
        } catch (e: NoSuchAlgorithmException) {
            // This should not happen
        }
        return Codec.aesTransform(Cipher.ENCRYPT_MODE, key, iv, bytesD, prepareCbc)
    }

    fun getSecondValue(): Long {
        return secondValue
    }

    fun matches(
        third: Long,
        fourth: Long,
        first: Long,
        value: String?,
    ): Boolean {
        // The !! throws NullPointerException on a null value, and the parameter order is third,
        // fourth, first rather than the field order.
        val hash = SubscriptionUtils.sha1(value!!)
        return (third == thirdValue
            && fourth == fourthValue
            && hash.contentEquals(payload)
            && first == firstValue)
    }

    fun setPayload(value: String?) {
        // A null string and an empty string both hash the same fixed string, so they give
        // identical payloads.
        payload = if (value != null && value.isNotEmpty()) SubscriptionUtils.sha1(value) else SubscriptionUtils.sha1(
            "57f1ed2f-3083900"
        )
    }

    fun setFourthValue(value: Long) {
        fourthValue = value
    }

    fun setThirdValue(value: Long) {
        thirdValue = value
    }

    fun setSecondValue(value: Long) {
        secondValue = value
    }

    fun setFirstValue(value: Long) {
        firstValue = value
    }

    fun serialize(): ByteArray {
        // Filling payload here changes the token, so later matches calls compare against this
        // hash.
        if (payload == null) {
            payload = SubscriptionUtils.sha1("57f1ed2f-3083900")
        }
        // 52 is four 8-byte longs plus 20 payload bytes; a shorter payload leaves zero bytes at
        // the end, and a longer one throws BufferOverflowException.
        val allocate = ByteBuffer.allocate(52)
        allocate.putLong(firstValue)
        allocate.putLong(secondValue)
        allocate.putLong(thirdValue)
        allocate.putLong(fourthValue)
        allocate.put(payload!!)
        return allocate.array()
    }
}
