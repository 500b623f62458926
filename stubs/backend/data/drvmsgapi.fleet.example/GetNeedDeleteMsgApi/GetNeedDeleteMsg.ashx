{
 "delete_msg_list": []
}
