// Stand-in for the queue-manager client's put options: the pager always takes the defaults.
package com.ibm.mq;

public class MQPutMessageOptions {
}
