{
 "msg_list": [
  {
   "sn": "101",
   "msg": "明日早上機場排班暫停。",
   "msg_type_name_sn": 1,
   "msg_type_name": "重要公告",
   "cdt": "2024-05-01 08:01:00",
   "delete_time": "2099-12-31 23:59:59",
   "send_msg_to_drv_sn": "5101",
   "response_json": {
    "return_type_sn": 1,
    "return_type_name": "none"
   }
  },
  {
   "sn": "102",
   "msg": "本週六是否參加車隊聚餐？",
   "msg_type_name_sn": 2,
   "msg_type_name": "一般通知",
   "cdt": "2024-05-01 08:02:00",
   "delete_time": "2099-12-31 23:59:59",
   "send_msg_to_drv_sn": "5102",
   "response_json": {
    "return_type_sn": 2,
    "return_type_name": "single",
    "choice_msg_json": [
     {
      "choice_sn": 1,
      "choice_op": "參加"
     },
     {
      "choice_sn": 2,
      "choice_op": "不參加"
     }
    ]
   }
  },
  {
   "sn": "103",
   "msg": "請留下您對新版派遣的建議。",
   "msg_type_name_sn": 2,
   "msg_type_name": "一般通知",
   "cdt": "2024-05-01 08:03:00",
   "delete_time": "2099-12-31 23:59:59",
   "send_msg_to_drv_sn": "5103",
   "response_json": {
    "return_type_sn": 3,
    "return_type_name": "short"
   }
  },
  {
   "sn": "104",
   "msg": "您方便的排班時段？",
   "msg_type_name_sn": 2,
   "msg_type_name": "一般通知",
   "cdt": "2024-05-01 08:04:00",
   "delete_time": "2099-12-31 23:59:59",
   "send_msg_to_drv_sn": "5104",
   "response_json": {
    "return_type_sn": 4,
    "return_type_name": "multiple",
    "max_selection_tmp": 2,
    "min_selection_tmp": 1,
    "choice_msg_json": [
     {
      "choice_sn": 1,
      "choice_op": "早班"
     },
     {
      "choice_sn": 2,
      "choice_op": "午班"
     },
     {
      "choice_sn": 3,
      "choice_op": "晚班"
     }
    ]
   }
  }
 ]
}
