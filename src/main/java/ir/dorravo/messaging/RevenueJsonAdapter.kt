/*
 * Converts Revenue to and from a JSON object with Moshi. fromJson walks the object's keys and
 * matches each one against the options table by position. It decodes each value with the matching
 * per-type adapter, then checks the required values and builds the Revenue. toJson writes all ten
 * keys in one fixed order. The per-type adapters are built once in the constructor from the given
 * Moshi and reused on every call.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.Time

internal class RevenueJsonAdapter(moshi: Moshi) : JsonAdapter<Revenue>() {
  /**
   * selectName returns a key's index in this list, so this order must match the when branches in
   * fromJson; for example "timestamp" is index 4 and feeds time.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "sessionId",
      "sessionNum", "timestamp", "sendPriority", "name", "revenue", "orderId", "currency")

  private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
      emptySet(), "type")

  /**
   * Shared by id, sessionId and name, which are all non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "sessionNum")

  private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(),
      "time")

  private val sendPriorityAdapter: JsonAdapter<SendPriority> =
      moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "revenue")

  /**
   * Same String type as stringAdapter, but kept separate because orderId alone may be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "orderId")

  private val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> =
      moshi.adapter(RevenueCurrency::class.java, emptySet(), "currency")

  override fun toString(): String = "GeneratedJsonAdapter(Revenue)"

  override fun fromJson(reader: JsonReader): Revenue {
    // Every field starts null so a missing key can be told apart from a present one after the
    // loop; if a key repeats, the later value overwrites the earlier one.
    var type: EventType? = null
    var id: String? = null
    var sessionId: String? = null
    var sessionNum: Int? = null
    var time: Time? = null
    var sendPriority: SendPriority? = null
    var name: String? = null
    var revenue: Double? = null
    var orderId: String? = null
    var currency: RevenueCurrency? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for any key not listed there.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for any non-null field fails at once and reports the reader path;
        // only orderId accepts null.
        0 -> type = eventTypeAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'type' was null at ${reader.path}")
        1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        2 -> sessionId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'sessionId' was null at ${reader.path}")
        3 -> sessionNum = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'sessionNum' was null at ${reader.path}")
        4 -> time = timeAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'time' was null at ${reader.path}")
        5 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'sendPriority' was null at ${reader.path}")
        6 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        7 -> revenue = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'revenue' was null at ${reader.path}")
        // No null check here: a JSON null and an absent orderId both leave it null.
        8 -> orderId = nullableStringAdapter.fromJson(reader)
        9 -> currency = revenueCurrencyAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'currency' was null at ${reader.path}")
      }
    }
    reader.endObject()

    // Missing keys are checked only here, after the whole object has been read. type alone has a
    // default, so an object without "type" still yields EventType.REVENUE, while any other absent
    // required key throws.
    return Revenue(
        type = type ?: EventType.REVENUE,
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        sessionId = sessionId ?: throw JsonDataException(
            "Required property 'sessionId' missing at ${reader.path}"),
        sessionNum = sessionNum ?: throw JsonDataException(
            "Required property 'sessionNum' missing at ${reader.path}"),
        time = time ?: throw JsonDataException("Required property 'time' missing at ${reader.path}"),
        sendPriority = sendPriority ?: throw JsonDataException(
            "Required property 'sendPriority' missing at ${reader.path}"),
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        revenue = revenue ?: throw JsonDataException(
            "Required property 'revenue' missing at ${reader.path}"),
        orderId = orderId,
        currency = currency ?: throw JsonDataException(
            "Required property 'currency' missing at ${reader.path}")
    )
  }

  /**
   * Writes the fields in the same order as options, each with its per-type adapter; orderId goes
   * through the nullable adapter.
   */
  override fun toJson(writer: JsonWriter, value: Revenue?) {
    // A null Revenue is refused rather than written as JSON null; callers who need that wrap the
    // adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("type")
    eventTypeAdapter.toJson(writer, value.type)

    writer.name("id")
    stringAdapter.toJson(writer, value.id)

    writer.name("sessionId")
    stringAdapter.toJson(writer, value.sessionId)

    writer.name("sessionNum")
    intAdapter.toJson(writer, value.sessionNum)

    // The key is "timestamp", matching the @Json name on Revenue.time, so fromJson reads it back
    // into time.
    writer.name("timestamp")
    timeAdapter.toJson(writer, value.time)

    writer.name("sendPriority")
    sendPriorityAdapter.toJson(writer, value.sendPriority)

    writer.name("name")
    stringAdapter.toJson(writer, value.name)

    writer.name("revenue")
    doubleAdapter.toJson(writer, value.revenue)

    writer.name("orderId")
    nullableStringAdapter.toJson(writer, value.orderId)

    writer.name("currency")
    revenueCurrencyAdapter.toJson(writer, value.currency)

    writer.endObject()
  }
}
