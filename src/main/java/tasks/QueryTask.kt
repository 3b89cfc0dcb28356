package tasks

import database.DatabaseRepository
import java.util.concurrent.Callable

/** A query run on DatabaseRepository.executor; kind 1, the only one callers use, counts a number's messages. */
class QueryTask(kind: Int, private val repository: DatabaseRepository, private val number: String) : Callable<Int> {
    override fun call(): Int = repository.dao.countSms(number)
}
