/*
 * Converts ParcelRevenue to and from JSON by hand, using one Moshi adapter per value type, each
 * looked up once in the constructor. fromJson gathers each known key into a nullable local and
 * skips unknown keys. After the object is consumed, it checks that every required field arrived,
 * then builds the event. toJson writes all nine keys in a fixed order. The key order in options
 * must match the branch numbers in fromJson.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.Time

/**
 * Moshi adapter for [ParcelRevenue].
 * A missing type is read as [EventType.REVENUE].
 */
internal class ParcelRevenueJsonAdapter(moshi: Moshi) : JsonAdapter<ParcelRevenue>() {

    /**
     * selectName returns the position of the matched key in this list, so "sessionNum" gives 3;
     * reordering the list without changing the when branches would store values in the wrong
     * fields.
     */
    val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "name",
        "revenue",
        "orderId",
        "currency")

    /**
     * Each lookup happens here, so a type with no registered adapter fails when this class is
     * created rather than on first use.
     */
    val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java, emptySet(), "type")

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "sessionNum")

    val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "revenue")

    /**
     * Same String lookup as stringAdapter, typed nullable because orderId is the only field
     * allowed to be null.
     */
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "orderId")

    val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> = moshi.adapter(RevenueCurrency::class.java, emptySet(), "currency")

    override fun toString(): String = "GeneratedJsonAdapter(ParcelRevenue)"

    /**
     * Example: an object with id, sessionId, sessionNum 2, timestamp, name, revenue 9.5 and
     * currency, but no type or orderId, yields a ParcelRevenue with type REVENUE and orderId null.
     */
    override fun fromJson(reader: JsonReader): ParcelRevenue {
        // Every local starts as null, so after the loop null means the key never appeared, which
        // the checks below turn into errors.
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var name: String? = null
        var revenue: Double? = null
        var orderId: String? = null
        var currency: RevenueCurrency? = null

        with(reader) {
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    // An explicit JSON null is rejected here at once, unlike a missing type, which
                    // falls back to REVENUE when the object is built.
                    0 -> type = eventTypeAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'type' was null at $path")
                    1 -> id = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'id' was null at $path")
                    2 -> sessionId = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'sessionId' was null at $path")
                    3 -> sessionNum = intAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'sessionNum' was null at $path")
                    4 -> time = timeAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'time' was null at $path")
                    5 -> name = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'name' was null at $path")
                    6 -> revenue = doubleAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'revenue' was null at $path")
                    // A null value and a missing key both leave orderId null.
                    7 -> orderId = nullableStringAdapter.fromJson(this)
                    8 -> currency = revenueCurrencyAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'currency' was null at $path")
                    -1 -> {
                        // -1 means the key is not in options; both the name and its value are
                        // skipped so the reader stays on the next key.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()

            // A repeated key overwrites its earlier value, so only the last occurrence counts;
            // these checks run only after the whole object is consumed.
            if (id == null) {
                throw JsonDataException("Required property 'id' missing at $path")
            }

            if (sessionId == null) {
                throw JsonDataException("Required property 'sessionId' missing at $path")
            }

            if (sessionNum == null) {
                throw JsonDataException("Required property 'sessionNum' missing at $path")
            }

            // The message names 'time', although the JSON key is "timestamp".
            if (time == null) {
                throw JsonDataException("Required property 'time' missing at $path")
            }

            if (name == null) {
                throw JsonDataException("Required property 'name' missing at $path")
            }

            if (revenue == null) {
                throw JsonDataException("Required property 'revenue' missing at $path")
            }

            if (currency == null) {
                throw JsonDataException("Required property 'currency' missing at $path")
            }

        }

        // The !! calls cannot fail because each field was checked above; type alone gets a
        // default.
        return ParcelRevenue(type ?: EventType.REVENUE,
            id!!,
            sessionId!!,
            sessionNum!!,
            time!!,
            name!!,
            revenue!!,
            orderId,
            currency!!)
    }

    /**
     * Writes every key in the same order as options, and orderId is passed to the writer even when
     * it is null. A null value throws rather than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: ParcelRevenue?) {
        with(writer) {
            if (value == null) {
                throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
            }

            beginObject()

            writer.name("type")
            eventTypeAdapter.toJson(writer, value.type)
            writer.name("id")
            stringAdapter.toJson(writer, value.id)
            writer.name("sessionId")
            stringAdapter.toJson(writer, value.sessionId)
            writer.name("sessionNum")
            intAdapter.toJson(writer, value.sessionNum)
            writer.name("timestamp")
            timeAdapter.toJson(writer, value.time)
            writer.name("name")
            stringAdapter.toJson(writer, value.name)
            writer.name("revenue")
            doubleAdapter.toJson(writer, value.revenue)
            writer.name("orderId")
            nullableStringAdapter.toJson(writer, value.orderId)
            writer.name("currency")
            revenueCurrencyAdapter.toJson(writer, value.currency)

            endObject()
        }
    }
}
