package it.com.cytanor.domain.dto

/**
 * Type should be one of the TYPE_ constants; any other value earns 0 credits.
 */
class Reward(type: Int) {

    companion object {
        val TYPE_CHANNEL_SUBSCRIBED = 1
        val TYPE_REWARDED_VIDEO = 2

        // fixed values that define the gained credits for a specific reward type
        val CHANNEL_SUBSCRIBE_CREDITS = 1
        /**
         * A rewarded video earns three times a subscription.
         */
        val REWARDED_VIDEO_CREDITS = 3
    }

    val type = type

    /**
     * @return the fixed amount of credits received for the reward type
     */
    fun getCoinsByType(): Int {
        return if (type == TYPE_CHANNEL_SUBSCRIBED)
            CHANNEL_SUBSCRIBE_CREDITS
        else if (type == TYPE_REWARDED_VIDEO)
            REWARDED_VIDEO_CREDITS
        else
            0
    }
}
