{
 "err_msg": ""
}
