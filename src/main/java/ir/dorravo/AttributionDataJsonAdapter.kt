/*
 * Converts AttributionData to and from a JSON object through Moshi. fromJson matches each key to
 * an index in the options table, reads its value with one of two delegate adapters, and marks in a
 * bitmask which keys appeared. It then copies a default AttributionData, taking only the marked
 * values. toJson writes all six keys in a fixed order through the same delegates. The options
 * order, the when branch numbers and the mask bits must stay aligned.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AttributionDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttributionData>() {
    /**
     * Position here fixes what selectName returns: acquisitionAd is 0 through trackerToken at 5,
     * matching the when branches and mask bits 0x01 through 0x20.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "acquisitionAd",
        "acquisitionAdSet", "acquisitionCampaign",
        "acquisitionSource", "attributionStatus",
        "trackerToken"
    )

    /**
     * Shared by all four string properties, so any change to it affects each of them.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "acquisitionAd"
    )

    private val nullableAttributionStatusAdapter: JsonAdapter<AttributionStatus?> =
        moshi.adapter(
            AttributionStatus::class.java,
            emptySet(),
            "attributionStatus"
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(AttributionData)"

    override fun fromJson(reader: JsonReader): AttributionData {
        var acquisitionAd: String? = null
        var acquisitionAdSet: String? = null
        var acquisitionCampaign: String? = null
        var acquisitionSource: String? = null
        var attributionStatus: AttributionStatus? = null
        var trackerToken: String? = null

        // A cleared bit marks a field that was present in the JSON
        var jsonFieldMask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key that is not in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // The name and its value are both skipped so that an unknown key is ignored
                    // and the reader stays positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    acquisitionAd = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 (0xfffffffe is -2) marks acquisitionAd as present even when
                    // its JSON value is null; a repeated key overwrites the earlier value.
                    jsonFieldMask1 = jsonFieldMask1 and 0xfffffffe.toInt()
                }

                1 -> {
                    acquisitionAdSet = nullableStringAdapter.fromJson(reader)
                    jsonFieldMask1 = jsonFieldMask1 and 0xfffffffd.toInt()
                }

                2 -> {
                    acquisitionCampaign = nullableStringAdapter.fromJson(reader)
                    jsonFieldMask1 = jsonFieldMask1 and 0xfffffffb.toInt()
                }

                3 -> {
                    acquisitionSource = nullableStringAdapter.fromJson(reader)
                    jsonFieldMask1 = jsonFieldMask1 and 0xfffffff7.toInt()
                }

                4 -> {
                    attributionStatus = nullableAttributionStatusAdapter.fromJson(reader)
                    jsonFieldMask1 = jsonFieldMask1 and 0xffffffef.toInt()
                }

                5 -> {
                    trackerToken = nullableStringAdapter.fromJson(reader)
                    jsonFieldMask1 = jsonFieldMask1 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()

        // Defaults come from a fresh instance, so an absent key keeps its constructor default.
        // Example: for {"trackerToken":"t"} only bit 0x20 is cleared, the mask becomes -33, and
        // the copy takes trackerToken from the JSON and the other five from result.
        val result = AttributionData()
        return result
            .copy(
                acquisitionAd = if (jsonFieldMask1 and 0x01 == 0) {
                    acquisitionAd
                } else {
                    result.acquisitionAd
                },
                acquisitionAdSet = if (jsonFieldMask1 and 0x02 == 0) {
                    acquisitionAdSet
                } else {
                    result.acquisitionAdSet
                },
                acquisitionCampaign = if (jsonFieldMask1 and 0x04 == 0) {
                    acquisitionCampaign
                } else {
                    result.acquisitionCampaign
                },
                acquisitionSource = if (jsonFieldMask1 and 0x08 == 0) {
                    acquisitionSource
                } else {
                    result.acquisitionSource
                },
                attributionStatus = if (jsonFieldMask1 and 0x10 == 0) {
                    attributionStatus
                } else {
                    result.attributionStatus
                },
                trackerToken = if (jsonFieldMask1 and 0x20 == 0) {
                    trackerToken
                } else {
                    result.trackerToken
                }
            )
    }

    override fun toJson(writer: JsonWriter, value: AttributionData?) {
        if (value == null) {
            // A null value is rejected rather than written as JSON null; a nullSafe() wrapper
            // handles nulls before this adapter is reached.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            // All six keys are always named, null properties included; whether a null value is
            // emitted is left to the writer's serializeNulls setting.
            writer.name("acquisitionAd")
            nullableStringAdapter.toJson(writer, value.acquisitionAd)
            writer.name("acquisitionAdSet")
            nullableStringAdapter.toJson(writer, value.acquisitionAdSet)
            writer.name("acquisitionCampaign")
            nullableStringAdapter.toJson(writer, value.acquisitionCampaign)
            writer.name("acquisitionSource")
            nullableStringAdapter.toJson(writer, value.acquisitionSource)
            writer.name("attributionStatus")
            nullableAttributionStatusAdapter.toJson(writer, value.attributionStatus)
            writer.name("trackerToken")
            nullableStringAdapter.toJson(writer, value.trackerToken)
            writer.endObject()
        }
    }
}
