package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;

abstract public class BaseChatItem implements Serializable {
}
